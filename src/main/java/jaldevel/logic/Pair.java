package jaldevel.logic;

import java.util.Objects;

/**
 * Two values. Pairs with equal values are equal, so a pair can serve as a map key.
 */
public class Pair<A, B> {
    public A First;
    public B Second;

    public Pair(A first, B second) {
        First = first;
        Second = second;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(First, other.First) && Objects.equals(Second, other.Second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(First, Second);
    }
}
