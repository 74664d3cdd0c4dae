package unnamed;

public class Holder<T> {
	
	private T value = null;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
	
	public boolean isNull() {
		return value == null;
	}
	
	@Override
	public boolean equals(Object o) {
	
		// Compares the held value with o itself, not with another Holder's value. A holder always
		// equals itself, and one holding null equals nothing else.
		return this == o || (this.value != null && this.value.equals(o));
	}
	
}
