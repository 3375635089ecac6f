/*
 * Carries only a message; because it is checked, callers of commit and rollback must handle it.
 */
package electric.transaction;

/**
 * Checked failure to begin, commit or roll back a transaction.
 */
public class TransactionException extends Exception
{
  public TransactionException( String message )
  {
    super( message );
  }
}
