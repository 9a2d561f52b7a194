/*
 * Separates running a user's action from the click that triggers it; RawActionExecuter runs it at
 * once.
 */
package dorrinia.actions;

/**
 * Runs the user's actions.
 */
public interface ActionExecuter {

	public void execute(final Runnable action);

	/**
	 * Runs each action at once, in the caller's thread.
	 */
	public static class RawActionExecuter implements ActionExecuter {
		public void execute(final Runnable action) {
			action.run();
		}
	}

}
