/*
 * Checks four behaviours. A PersistentDirectory stores its entries as files in a folder, so a new
 * instance on the same folder sees them. Changes made inside a Transaction stay local until commit
 * and vanish on rollback. Removing a subdirectory entry deletes its files. A participant's failure
 * in commit or rollback surfaces as TransactionException.
 */
package electric.directory;

import electric.directory.persistent.PersistentDirectory;
import electric.transaction.ITransactional;
import electric.transaction.Transaction;
import electric.transaction.TransactionException;
import electric.util.dictionary.persistent.PersistentDictionary;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

public class DirectoryTest
{
  @Test
  public void persistentDirectoryReopenedReturnsWhatWasStored()
    throws Exception
  {
    String folder = Files.createTempDirectory( "dir" ).toString();
    PersistentDirectory directory = new PersistentDirectory( folder );
    directory.put( "a", "one" );
    directory.put( "sub/b", Integer.valueOf( 2 ) );
    // Each entry is kept as one XML file named after its key.
    assertTrue( new File( folder, "a.xml" ).exists() );

    PersistentDirectory reopened = new PersistentDirectory( folder );
    assertEquals( "one", reopened.get( "a" ) );
    assertEquals( Integer.valueOf( 2 ), reopened.get( "sub/b" ) );
    // The slash key created a sub entry that is a Directory; its parent is the reopened instance
    // and its path is "sub".
    assertSame( reopened, ((Directory)reopened.get( "sub" )).getParent() );
    assertEquals( "sub", reopened.getPath( reopened.get( "sub" ) ) );
  }

  @Test
  public void transactionSeenAfterCommitNotAfterRollback()
    throws Exception
  {
    String folder = Files.createTempDirectory( "dir" ).toString();
    PersistentDirectory directory = new PersistentDirectory( folder );
    directory.put( "a", "one" );

    Transaction.begin();
    directory.put( "c", "three" );
    directory.remove( "a" );
    assertEquals( "three", directory.get( "c" ) );
    // Inside the transaction the removed key is already missing from keys(), leaving only c.
    assertEquals( Collections.singletonList( "c" ), Collections.list( directory.keys() ) );
    Transaction.rollback();
    assertNull( directory.get( "c" ) );
    assertEquals( "one", directory.get( "a" ) );

    Transaction.begin();
    directory.put( "c", "three" );
    directory.remove( "a" );
    // A fresh instance reads the folder, so before commit the files still hold a.
    assertEquals( "one", new PersistentDirectory( folder ).get( "a" ) );
    Transaction.commit();
    PersistentDirectory reopened = new PersistentDirectory( folder );
    assertNull( reopened.get( "a" ) );
    assertEquals( "three", reopened.get( "c" ) );
  }

  @Test
  public void removedSubdirectoryEntryDeletesItsFiles()
    throws Exception
  {
    String folder = Files.createTempDirectory( "dir" ).toString();
    PersistentDictionary dictionary = new PersistentDictionary( folder );
    PersistentDirectory sub = new PersistentDirectory( folder + "/sub" );
    sub.put( "a", "one" );
    // The dictionary works on the same folder, and the subdirectory keeps its files in that
    // folder's sub folder.
    dictionary.put( "sub", sub );
    dictionary.remove( "sub" );
    assertFalse( new File( folder, "sub/a.xml" ).exists() );
  }

  @Test
  public void failedCommitOrRollbackIsThrown()
    throws Exception
  {
    ITransactional failing = new ITransactional()
    {
      public void commit() throws TransactionException { throw new TransactionException( "commit" ); }
      public void rollback() throws TransactionException { throw new TransactionException( "rollback" ); }
    };
    for ( int i = 0; i < 2; i++ )
    {
      // begin returns the transaction so the failing participant can join it; the first pass
      // commits and the second rolls back, and each must throw the participant's own message.
      Transaction.begin().addParticipant( failing );
      try
      {
        if ( i == 0 ) Transaction.commit(); else Transaction.rollback();
        fail();
      }
      catch ( TransactionException expected )
      {
        assertEquals( i == 0 ? "commit" : "rollback", expected.getMessage() );
      }
    }
  }
}
