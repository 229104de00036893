/*
 * Three package-visible flags; the constructor ignores its canvas argument.
 */
package unnamed;

public final class ItemFlags
{
		byte kind;

		boolean released;

		boolean handled;

		public ItemFlags(MainCanvas canvas)
		{
		}
}
