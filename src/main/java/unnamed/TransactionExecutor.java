package unnamed;

/**
 *Executes the transaction and throws an exception if there is a problem
 */
public class TransactionExecutor {

    private final Database database;

    private final SqlBuilder sqlBuilder;

    public TransactionExecutor(Database database, SqlBuilder sqlBuilder) {
        this.database = database;
        this.sqlBuilder = sqlBuilder;
    }

    /**
     * Never returns true. It either throws a sync exception for a recognised SQLite message, or
     * returns false so the caller rethrows the original exception.
     */
    private boolean translateException(Transaction transaction, RuntimeException ex) {

        String message = ex.getMessage();

        if ((message == null) || (message.length() == 0)) {
            return false;
        }

        if (message.contains(" has no column named ") || message.contains("no such column")) {
            // Keeps the text from the last space, including that space: "table T has no column
            // named Foo" gives " Foo".
            String column = message.substring(message.lastIndexOf(' '));
            throw new SyncCodedException(transaction.getTable(), column, ex);
        } else if (message.contains("no such table")) {
            throw new SyncFailureException(transaction.getTable(), ex);
        }

        return false;

    }

    /**
     * Executes the transaction. When the type of the transaction is {@code INSERT} and it violates a constraint, the record is updated instead.
     * @param transaction The transaction to execute.
     */
    public void execute(Transaction transaction) {

        try {

            String sql = sqlBuilder.build(transaction);

            Object[] args = buildArgs(transaction);

            database.execSql(sql, args);

        } catch (DatabaseException e) {

            // The type change stays on the caller's transaction. Recursion stops after one step
            // because the second attempt is an UPDATE.
            if((e.getCause() instanceof android.database.sqlite.SQLiteConstraintException) && transaction.getType().equalsIgnoreCase(Transaction.TransactionType.INSERT)) {
                //Execute an UPDATE here instead of an INSERT
                transaction.setType(Transaction.TransactionType.UPDATE);
                execute(transaction);
            } else if (!translateException(transaction, e)) {
                throw e;
            }
        }

    }

    /**
     * Rewrites any "NULL" value, in any case, to null inside the transaction's own list. For
     * UPDATE the key moves last to match SqlBuilder's SET-then-WHERE order: values [k, a, b]
     * become args [a, b, k].
     */
    protected Object[] buildArgs(Transaction transaction){

        for(int i=0; i < transaction.getValues().size(); i++){
            if(transaction.getValues().get(i) != null &&
                    transaction.getValues().get(i).equalsIgnoreCase("NULL")){
                transaction.getValues().set(i,null);
            }
        }

        Object[] args = transaction.getValues().toArray();

        if(transaction.getType().equalsIgnoreCase(Transaction.TransactionType.UPDATE)){
            //Move the first arg to the last as the first field is the key in the WHERE clause
            args = new Object[transaction.getValues().size()];
            for (int i = 0; i< args.length-1; i++){
                if(transaction.getValues().get(i+1) == null){
                    args[i] = null;
                }else {
                    String value =  String.valueOf(transaction.getValues().get(i+1));
                    args[i] = value;
                }
            }

            if(transaction.getValues().get(0) == null){
                args[args.length-1] = null;
            }else {
                String value = String.valueOf(transaction.getValues().get(0));
                args[args.length - 1] = value;
            }
        }

        return args;
    }

}
