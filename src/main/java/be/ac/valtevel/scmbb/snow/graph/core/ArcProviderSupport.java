/*
 * Wraps a single Arc so it can be handed out through the ArcProvider interface, and treats two
 * providers as equal whenever they expose equal arcs. newArcProviderSupport creates the wrapper
 * and binds the arc through init. getArc asserts that the arc has been set.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

// ----------------------------------------------------------------------------------------------------
public class ArcProviderSupport
// ====================================================================================================
implements ArcProvider
{
    // ------------------------------------------------------------------------------------------------
    protected ArcProviderSupport()
    // ------------------------------------------------------------------------------------------------
    {
        super();
    }

    // ------------------------------------------------------------------------------------------------
    public static ArcProviderSupport newArcProviderSupport(final Arc arc)
    // ------------------------------------------------------------------------------------------------
    {
        final ArcProviderSupport result = new ArcProviderSupport();
        result.init(arc);

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    protected void init(final Arc arc)
    // ------------------------------------------------------------------------------------------------
    {
        assert arc != null;

        this.setArc(arc);

        assert this.getArc() == arc;
    }

    // ------------------------------------------------------------------------------------------------
    public Arc getArc()
    // ------------------------------------------------------------------------------------------------
    {
        assert this._arc != null;
        return this._arc;
    }

    // ------------------------------------------------------------------------------------------------
    protected void setArc(final Arc arc)
    // ------------------------------------------------------------------------------------------------
    {
        assert arc != null;

        this._arc = arc;

        assert this.getArc() == arc;
    }

    // ------------------------------------------------------------------------------------------------
    @Override
    public boolean equals(final Object obj)
    // ------------------------------------------------------------------------------------------------
    {
        // Any ArcProvider qualifies, not only this class, so a wrapper equals another
        // implementation that exposes the same arc. Arc itself does not override equals, so for
        // plain arcs this compares the wrapped arcs by identity. A null obj fails instanceof and
        // yields false.
        boolean result = false;
        if (obj instanceof ArcProvider)
        {
            result = this.getArc().equals(((ArcProvider) obj).getArc());
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------------
    @Override
    public int hashCode()
    // ------------------------------------------------------------------------------------------------
    {
        // Delegates to the arc so that providers that are equal under equals also hash alike,
        // which keeps them usable as keys in hash-based collections.
        return this.getArc().hashCode();
    }

    /**
     * Package-private and null until init runs, so getArc fails its assertion on a wrapper made
     * through the bare constructor.
     */
    Arc _arc = null;
}
// ====================================================================================================
