/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package solrivo.picmotion;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "solrivo.picmotion.permission.C2D_MESSAGE";
	}
}
