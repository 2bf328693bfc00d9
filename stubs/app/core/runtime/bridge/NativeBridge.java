/*
 * Stand-in for the project's hidden string table, which is not part of this library. It gives each string's id as a
 * token ("#" + id), never its text.
 */
package app.core.runtime.bridge;

public class NativeBridge {

	public static String itaih(int id) {
		return "#" + id;
	}
}
