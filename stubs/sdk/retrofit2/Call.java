// Stand-in for Retrofit's retrofit2.Call (the Twitter kit's REST calls are Retrofit calls): one
// request whose answer goes to a callback.
package retrofit2;

public interface Call<T> {

    void enqueue(Callback<T> callback);
}
