// Stand-in for Retrofit's retrofit2.Callback: receives the answer of a Call.
package retrofit2;

public interface Callback<T> {

    void onResponse(Call<T> call, T body);

    void onFailure(Call<T> call, Throwable t);
}
