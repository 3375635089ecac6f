package electric.transaction;

import electric.util.ArrayUtil;

import java.util.Hashtable;

/**
 * A transaction is a collection of operations on an object group that conform to the ACID 
 * properties: atomicity, consistency, isolation and durability. A transaction is associated
 * with a thread. When a commit is executed on a transaction it affects the objects involved in the
 * transaction and no one else.
 * 
 * To enlist an object in a transaction the object is explicitly added to the
 * transaction.
 * 
 */
public class Transaction
{
	/**
	 * Maps each thread to its open transaction. An entry stays until commit or rollback removes
	 * it.
	 */
	final static Hashtable threadToTransaction = new Hashtable();
	
	Thread    thread;	
	/**
	 * Add and remove replace this array rather than change it in place.
	 */
	ITransactional[] participants = new ITransactional[ 0 ];
	
	/**
	 * Constructor.
	 */
	Transaction( Thread thread )
	{
		this.thread = thread;
	}
	
	/**
	 * Enlist the objects that are in the transaction.
	 */
	public void addParticipant( ITransactional participant )
	{
		participants = (ITransactional[]) ArrayUtil.addElement( participants, participant );
	}
	
	/**
	 * Removes the specified object as a participant in the transaction.
	 */
	public void removeParticipant( ITransactional participant )
	{
		participants = (ITransactional[]) ArrayUtil.removeElement( participants, participant );
	}
	
	/**
	 * Informs the participating objects that the current changes should be made permanent.
	 */
	public void commitTransaction() throws TransactionException
	{
		// The rest still commit after a participant's TransactionException; the first one is then
		// thrown, so the caller learns of a partial failure.
		TransactionException exception = null;
		for ( int i = 0; i < participants.length; i++ )
			try
			{
				participants[ i ].commit();
			}
			catch ( TransactionException e )
			{
				if ( exception == null ) exception = e;
			}
		if ( exception != null ) throw exception;
	}
	
	/**
	 * Informs the participating objects that the current changes should be removed.
	 */
	public void rollbackTransaction() throws TransactionException
	{
		// As in commitTransaction, the rest still roll back and the first failure is thrown.
		TransactionException exception = null;
		for ( int i = 0; i < participants.length; i++ )
			try
			{
				participants[ i ].rollback();
			}
			catch ( TransactionException e )
			{
				if ( exception == null ) exception = e;
			}
		if ( exception != null ) throw exception;
	}
	
	/**
	 * Sets the thread to which this transaction is associated.
	 */
	public void setThread( Thread thread )
	{
		// Only changes this field. The map entry stays under the thread that began the
		// transaction, so current() on the new thread returns null.
		this.thread = thread;
	}
	
	/**
	 * Retrieves the thread to which this transaction is associated.
	 */
	public Thread getThread()
	{
		return thread;
	}
	
	/**
	 * Returns the current transaction associated with this thread. If there is no such transaction
	 * null is returned.
	 */
	public static Transaction current()
	{
		return (Transaction) threadToTransaction.get( Thread.currentThread() ); 
	}
	
	/**
	 * Starts a new transaction for the current thread.
	 */
	public static Transaction begin() throws TransactionException
	{
		Thread thread = Thread.currentThread();
		
		// One transaction per thread, so nesting is rejected.
		if ( threadToTransaction.get( thread ) != null )
			throw new TransactionException( "already in transaction" );
		
		Transaction transaction = new Transaction( thread );
		
		threadToTransaction.put( thread, transaction );
		
		return transaction;
	}
	
	/**
	 * Commits the changes performed on this transaction.
	 * 
	 */
	public static Transaction commit() throws TransactionException
	{
		// The entry is removed before participants are told. During their commit callbacks
		// current() returns null and begin() may start a new transaction.
		Transaction transaction = (Transaction) threadToTransaction.remove( Thread.currentThread() );
		
		if ( transaction == null )
			throw new TransactionException( "not in transaction" );
		
		transaction.commitTransaction();
		
		return transaction;
	}
	
	/**
	 * Rolls back the changes performed on this transaction.
	 */
	public static Transaction rollback() throws TransactionException
	{
		// Same order as commit: the thread is released before participants roll back.
		Transaction transaction = (Transaction) threadToTransaction.remove( Thread.currentThread() );
		
		if ( transaction == null )
			throw new TransactionException( "not in transaction" );
		
		transaction.rollbackTransaction();
		
		return transaction;
	}
}
