/**
 * Runs a subclass's execute step for a LoaderForm and reports begin, completion or failure to an
 * optional LoadListener, which must be set before run is called to receive any calls.
 */
class TaskRunner implements Runnable {
	protected final LoaderForm owner;
	private LoadListener listener;

	public TaskRunner(LoaderForm owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			if (listener != null) {
				listener.onBegin();
			}
			// An exception from onBegin, execute or onComplete goes to onFailure, and when execute
			// throws, onComplete is not called.
			execute();
			if (listener != null) {
				listener.onComplete();
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onFailure(e);
			}
		}
	}

	protected void execute() {
	}

	public final void setListener(LoadListener listener) {
		this.listener = listener;
	}
}
