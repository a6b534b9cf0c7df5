package coroutines;

/**
 * A continuation that is resumed with a result.
 */
public interface Continuation<T> {
    public Context getContext();

    /**
     * CoroutineStarter passes a Result-wrapped value here, hence the Object parameter.
     */
    public void resume(Object result);

}
