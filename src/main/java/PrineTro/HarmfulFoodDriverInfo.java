/*
 * Gives the host name of the scraped site as the class's string form.
 */
package PrineTro;

public class HarmfulFoodDriverInfo {
	public String toString() {
		return "www.kfda.go.kr";
	}
}
