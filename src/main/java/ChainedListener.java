/**
 * Stops a spinner then calls another listener 
 *
 */
final class ChainedListener implements LoadListener{
    private final LoaderForm owner;
    private final LoadListener delegate;
    
    public ChainedListener( final LoaderForm owner, final LoadListener delegate ){
        this.owner = owner;
        this.delegate = delegate;
    }

    /**
     * Stops the spinner, then calls the delegate
     */
    public final void onComplete() {
        // The spinner is stopped before the delegate runs, whether or not there is one.
        owner.stopSpinner();//removes title/spinner
        //calls the delegate, if there is one
        if( delegate != null ){
            delegate.onComplete();
        }
    }

    public final void onFailure(final Exception e) {
        owner.stopSpinner();        
        if( delegate != null ) {
            delegate.onFailure(e);
        } else {
            // With no delegate, the failure is reported here instead.
            owner.handleError(e);//alerts the error with error message
        }
    }

    public final void onBegin() {
        owner.startSpinner();
        
        //calls delegate
        if( delegate != null ) {
            delegate.onBegin();
        }
    }
}
