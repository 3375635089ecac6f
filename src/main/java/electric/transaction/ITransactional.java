/*
 * Two callbacks that end a participant's work, either of which can fail with a
 * TransactionException.
 */
package electric.transaction;

/**
 * A participant in a Transaction, told to make its changes permanent or to drop them.
 */
public interface ITransactional
{
  public void commit()
    throws TransactionException;

  public void rollback()
    throws TransactionException;
}
