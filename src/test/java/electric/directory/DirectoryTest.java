package electric.directory;

import electric.directory.persistent.PersistentDirectory;
import electric.transaction.Transaction;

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
    assertTrue( new File( folder, "a.xml" ).exists() );

    PersistentDirectory reopened = new PersistentDirectory( folder );
    assertEquals( "one", reopened.get( "a" ) );
    assertEquals( Integer.valueOf( 2 ), reopened.get( "sub/b" ) );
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
    assertEquals( Collections.singletonList( "c" ), Collections.list( directory.keys() ) );
    Transaction.rollback();
    assertNull( directory.get( "c" ) );
    assertEquals( "one", directory.get( "a" ) );

    Transaction.begin();
    directory.put( "c", "three" );
    directory.remove( "a" );
    assertEquals( "one", new PersistentDirectory( folder ).get( "a" ) );
    Transaction.commit();
    PersistentDirectory reopened = new PersistentDirectory( folder );
    assertNull( reopened.get( "a" ) );
    assertEquals( "three", reopened.get( "c" ) );
  }
}
