/*
 * Declares a start and stop pair for observing network connections.
 */
package ch.ntb.fenravia.base.contracts;

public interface INetworkConnectionObserver {  
	
	public void start();
	public void stop();
}
