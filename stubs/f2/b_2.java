/** Stand-in for Glide's transition factory. */
package f2;

public interface b_2 {
}
