/*
 * Plain data holder for a name, sign, path and a list of long codes.
 */
package ad.rule.cache;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class RuleRecord {
	@NotNull
	public String name;
	@NotNull
	public String sign;
	@NotNull
	public String path;
	@NotNull
	public ArrayList<Long> codes;
}
