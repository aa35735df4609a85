/**
 * Callbacks for a load starting, finishing, or failing with an exception.
 */
interface LoadListener {
    public void onComplete();
    public void onFailure( Exception e );
    public void onBegin();
}
