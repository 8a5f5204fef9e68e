/*
 * API request callbacks: the body on success, an error code otherwise.
 */
package jalberex.com.jalberex.interfaces;

public interface ServerResponseListener {
    void responseListener(String response);

    void errorListener(int errorCode);
}
