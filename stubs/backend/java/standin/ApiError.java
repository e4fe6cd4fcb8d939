// Stand-in for the app's backend server: an error whose message the app shows (sent as DATA_TYPE EXCEPTION).
package standin;

public class ApiError extends Exception {
    public ApiError(String message) { super(message); }
}
