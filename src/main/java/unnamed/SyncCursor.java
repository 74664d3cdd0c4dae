package unnamed;

/*
 * Defines a cursor into a range of data records that can be used for synchronization.
 * This has a specific implementation of three counters.
 * */
public class SyncCursor {

  /**
   * getInstance always returns this one shared cursor; copy creates independent ones.
   */
  private static SyncCursor INSTANCE = new SyncCursor();

  public static SyncCursor getInstance() {
    return INSTANCE;
  }

  private String token;
  /**
   * Counter types are 1-based: type 1 is counters[0] and type 3 is counters[2].
   */
  private final int[] counters = new int[3];

  public int getFirst() {
    return counters[0];
  }

  public void setFirst(int counter0) {
    this.counters[0] = counter0;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /*
   * Advance the counter to given value.
   * Returns false if it can't advance, eg. value goes in the wrong direction.
   * */
  public boolean advanceCounter(int type, int counterValue) {
    if (!canAdvance(type, counterValue))
      return false;
    counters[type - 1] = counterValue;
    return true;
  }

  public int getSecond() {
    return counters[1];
  }

  public void setSecond(int counter1) {
    this.counters[1] = counter1;
  }

  /*
   * Check if a counter will advance.
   * */
  public boolean canAdvance(int counterType, int counterValue) {
    int index = counterType - 1;
    // Only a strictly greater value advances, and types outside 1 to 3 return false. For example,
    // a counter at 5 accepts 6 but not 5.
    return !(index < 0 || index > 2) && counters[index] < counterValue;
  }

  public int getThird() {
    return counters[2];
  }

  public void setThird(int counter2) {
    this.counters[2] = counter2;
  }

  /**
   * Takes the 1-based type; 0 or anything above 3 throws ArrayIndexOutOfBoundsException.
   */
  public int getCounter(int index) {
    return counters[index - 1];
  }

  /**
   * Only the three counters are copied; the token is not.
   */
  public SyncCursor copy() {
    SyncCursor result = new SyncCursor();
    result.setFirst(getFirst());
    result.setSecond(getSecond());
    result.setThird(getThird());
    return result;
  }

  public String getToken() {
    return this.token;
  }
}
