package com.tallezo.maplets;

/**
 * Maplets calls objects implementing this interface to determine if a 
 * maplet should shutdown.  
 */
public interface MapletShutdownHandler {

	/**
	 * A fixed set of shutdown clients. isRequest() is true for clients that actively ask for a
	 * shutdown, and false for those seeking permission.
	 */
	public static class Clients {
		private boolean request;
		private int clientNum;
		private static int counter = 0; 
		public boolean isRequest() { return request; }
		private Clients(boolean r) {
			// The shared counter gives each constant a distinct number in declaration order.
			clientNum = counter++;
			request = r;
		}
		
		/** The Application Manager is asking permission to shutdown */
		public final static Clients APPLICATION_MANAGER = new Clients(false);
		/** The Math Engine is asking permission to shutdown */
		public final static Clients MATH_ENGINE = new Clients(false);
		/**
		 * An element has hit an unrecoverable error and is requesting shutdown.
		 */
		public final static Clients ELEMENT_UNRECOVERABLE_ERROR = new Clients(true);
		/** The shutdown is being requested because the user has chosen 'Exit' from the 
		 *  toplevel window's menu.*/
		public final static Clients USER_EXIT = new Clients(true);
	}
	
	
	/**
	 * @param client - the client requesting shutdown.
	 * @return if this handler allows the requested shutdownRequest to proceed.
	 */
	public boolean shutdownRequest(MapletShutdownHandler.Clients client);
	
}
