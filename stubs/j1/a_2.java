/** Stand-in for a Glide model type; this stand-in loads only asset Uris, not such models. */
package j1;

public class a_2 {
}
