/*
 * Runnable pairing a server with an accepted channel; running it hands itself to the server's run.
 */
package electric.net.socket;

class SocketRequest implements Runnable
{
	SocketServer server;
	SocketChannel channel;
	
	SocketRequest( SocketServer server, SocketChannel channel )
	{	
		this.server = server;
		this.channel = channel;
	}
	
	
    public void run()
    {
		server.run( this );
    }
    
}
