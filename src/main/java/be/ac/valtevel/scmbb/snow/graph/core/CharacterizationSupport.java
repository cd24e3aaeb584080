/*
 * Looks attributes up in two places, the characterized object itself and a data repository keyed
 * by that object, and writes new attributes only to the repository. containsAttribute accepts a
 * key found in either place, getValue gives the repository precedence, and putAttribute stores
 * through IEditableData.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

// ----------------------------------------------------------------------------------------------------
public class CharacterizationSupport
// ====================================================================================================
{
    // ------------------------------------------------------------------------------------------------
    public static boolean containsAttribute(final ICharacterized characterized,
                                            final IData          data,
                                            final String         key)
    // ------------------------------------------------------------------------------------------------
    {
        assert characterized != null;
        assert data != null;
        assert key != null;

        // Short-circuits: the repository is consulted only when the object itself lacks the key.
        final boolean result = characterized.containsAttribute(key) ||
                               data.containsAttribute(characterized, key);
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    public static Object getValue(final ICharacterized     characterized,
                                  final IData              data,
                                  final String             key)
    // ------------------------------------------------------------------------------------------------
    {
        assert characterized != null;
        assert data != null;
        assert key != null;

		// Checked first so that a key missing from both places ends in IllegalArgumentException
		// instead of a null result.
		if (!containsAttribute(characterized, data, key))
		{
			throw new IllegalArgumentException("Neither the specified characterized object" +
		                                       " nor the data repository contains the" +
		                                       " specified attribute.");
		}

        Object result = null;
        // The repository wins over the object: if both hold the key, the repository's value is
        // returned, so a value stored through putAttribute hides the object's own value for that
        // key.
        if (data.containsAttribute(characterized, key))
		{
			result = data.getValue(characterized, key);
		}
		else
		{
			if (characterized.containsAttribute(key))
			{
				result = characterized.getValue(key);
			}
			else
			{
				throw new IllegalStateException("You just did something impossible.");
			}
		}

		assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    public static void putAttribute(final ICharacterized  characterized,
                                    final IEditableData   data,
                                    final String          key,
                                    final Object          value)
    // ------------------------------------------------------------------------------------------------
    {
		assert characterized != null;
		assert data != null;
		assert key != null;
		assert value != null;

        // The characterized object is never modified; a later getValue on the same key returns
        // this value because repository entries take precedence.
        data.putAttribute(characterized, key, value);

		assert data.getValue(characterized, key) == value;
    }
}
// ====================================================================================================
