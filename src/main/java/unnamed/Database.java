/*
 * Wraps an EntityManager so that every failure from it surfaces as an unchecked DatabaseException,
 * with the original as the cause. The constructor registers four value converters before any other
 * call can reach the manager. transaction runs a Runnable between begin and commit and rolls back
 * when it throws.
 */
package unnamed;

import java.util.List;

public class Database {

	private final EntityManager core;
	
	public Database(DatabaseHelper databaseHelper) {
		core = new EntityManager(databaseHelper);
		
		core.getConverters().add(new PrimitiveBooleanConverter());
		core.getConverters().add(new UuidConverter());
		core.getConverters().add(new BooleanStringConverter());
		core.getConverters().add(new EnumPrefixConverter());
	}
	
	private void begin() {
		core.beginTransaction();
	}
	
	private void commit() {
		core.commitTransaction();
	}
	
	private void rollback() {
		core.rollbackTransaction();
	}
	
	public TableChange ensureTable(Class<?> entityType) {
		try {
			
			return core.ensureTable(entityType);
			
		} catch(Exception ex) {
			throw new DatabaseException(ex);
		}
	}
		
	public <T> T findById(Class<T> type, Object pk) {
		
		// The arguments are checked outside the try, so these IllegalArgumentExceptions reach the
		// caller unwrapped.
		if(pk == null)
			throw new IllegalArgumentException("pk");
		
		if(type == null)
			throw new IllegalArgumentException("type");
		
		try {
			return core.findById(type, pk);
			
		} catch(Exception ex) {
			// The trace is printed before wrapping, which no other method here does.
			ex.printStackTrace();
			throw new DatabaseException(ex);
		}
	}
	
	public List<ValueConverter> getConverters() {
		return core.getConverters();
	}
	
	public <T> List<T> query(Class<T> type, String sql, RowCallback<T> callback, Object... params) {
		
		try {
			return core.queryWithCallback(type, sql, callback, params);
		} catch (Exception e) {

			throw new DatabaseException(e);
		}
	}
	
	/**
	 * Delegates with a null callback and leaves row handling to queryWithCallback.
	 */
	public <T> List<T> query(Class<T> resultType, String sql, Object... params) {
		return query(resultType, sql, null, params);
	}
	 
	public void execute(TableMetadata schema) {
	
		try {
			
			core.createTable(schema);
			
		} catch(Exception ex) {
			throw new DatabaseException(ex);
		}
	}
	
	public void insert(Object obj) {
		try {
			
			core.insert(obj);
			
		}  catch(Exception ex) {
			throw new DatabaseException(ex);
		}
	}
	
	public void transaction(Runnable runnable) {
		
		begin();

		// Database calls inside the runnable wrap their failures as DatabaseException, which is a
		// RuntimeException, so they reach the rollback branch. A commit that throws also lands
		// there.
		try {
			runnable.run();		
			commit();
		} catch (RuntimeException e) {
			// roll back the work done so far and rethrow
			rollback();
			throw e;
		}
		
	}
	
	public void execSql(String sql, Object... vals) {
		try {
			core.execSql(sql, vals);
		} catch(Exception ex) {
			throw new DatabaseException(ex);
		}
	}
	
	public int delete(Object obj) {
		
		try {

			return core.delete(obj);      
		
		} catch (Exception ex) {
			
			throw new DatabaseException(ex);
		}
	}
	
	public <T> T queryOne(Class<T> resultType, String sql, 
			Object... params) {
		
		try {
			return core.queryScalar(resultType, sql, params);
		} catch(Exception ex) {
			throw new DatabaseException(ex);
		}
	}

	/**
	 * Not wrapped, so any exception from close reaches the caller as it was thrown.
	 */
	public void close() {
		core.close();
	}

	public void update(Object obj) {
		try {
			core.update(obj);
		} catch (Exception e) {
			throw new DatabaseException(e);
		} 
		
	}
}
