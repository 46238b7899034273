package callbacks;

/**
 * What the main list adapter is handed with its provider (an EmptyCallback). The adapter only
 * checks that it is there, so it declares no methods.
 */
public interface MainListener {}
