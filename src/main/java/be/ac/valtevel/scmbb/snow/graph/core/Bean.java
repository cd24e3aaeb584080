/*
 * Gives subclasses JavaBeans-style change notification by delegating listener registration and
 * event firing to one PropertyChangeSupport per instance. The bean itself is the event source.
 * Listeners can be registered for every property or for one property name, and firePropertyChange
 * reaches both kinds.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

// ----------------------------------------------------------------------------------------------------
public abstract class Bean
// ====================================================================================================
implements IBean
{
    // ------------------------------------------------------------------------------------------------
    protected PropertyChangeSupport getPropertyChangeSupport()
    // ------------------------------------------------------------------------------------------------
    {
        assert this._propertyChangeSupport != null;
        return this._propertyChangeSupport;
    }

    // ------------------------------------------------------------------------------------------------
    public void addPropertyChangeListener(final PropertyChangeListener listener)
    // ------------------------------------------------------------------------------------------------
    {
        // Null listeners are rejected only under assertions; with assertions off,
        // PropertyChangeSupport itself ignores a null listener without throwing.
        assert listener != null;
        this.getPropertyChangeSupport().addPropertyChangeListener(listener);
    }

    // ------------------------------------------------------------------------------------------------
    public void addPropertyChangeListener(final String                 propertyName,
                                   final PropertyChangeListener listener)
    // ------------------------------------------------------------------------------------------------
    {
        assert propertyName != null;
        assert listener != null;
        this.getPropertyChangeSupport().addPropertyChangeListener(propertyName,
                                                                  listener);
    }

    // ------------------------------------------------------------------------------------------------
    public void removePropertyChangeListener(final PropertyChangeListener listener)
    // ------------------------------------------------------------------------------------------------
    {
        // Removing a listener that was never added has no effect. A listener added under a
        // property name must be removed through the named overload with that same name.
        assert listener != null;
        this.getPropertyChangeSupport().removePropertyChangeListener(listener);
    }

    // ------------------------------------------------------------------------------------------------
    public void removePropertyChangeListener(final String                 propertyName,
                                      final PropertyChangeListener listener)
    // ------------------------------------------------------------------------------------------------
    {
        assert propertyName != null;
        assert listener != null;
        this.getPropertyChangeSupport().removePropertyChangeListener(propertyName,
                                                                     listener);
    }

    // ------------------------------------------------------------------------------------------------
    public void firePropertyChange(final String propertyName,
                            final Object oldValue,
                            final Object newValue)
    // ------------------------------------------------------------------------------------------------
    {
        assert propertyName != null;

        // PropertyChangeSupport drops the event when oldValue and newValue are equal and non-null,
        // so replacing a value with an equal one notifies nobody. When both values are null, the
        // event is still delivered.
        this.getPropertyChangeSupport().firePropertyChange(propertyName,
                                                           oldValue,
                                                           newValue);
    }

    /**
     * Created with this as the source during field initialization, before any subclass constructor
     * body runs, so subclasses may fire events from their own init methods.
     */
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
}
// ====================================================================================================
