package callbacks;

/**
 * What the main list adapter is handed with its provider (a ResultCache). The adapter only
 * checks that it is there, so it declares no methods.
 */
public interface MainListener {}
