/*
 * Declares an empty generic interface whose only content is type parameter T.
 */
package kotlinx.coroutines.q2;

public interface b_2<T> {
}
