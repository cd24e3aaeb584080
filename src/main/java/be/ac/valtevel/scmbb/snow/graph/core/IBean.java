package be.ac.valtevel.scmbb.snow.graph.core;

import java.beans.PropertyChangeListener;

// ----------------------------------------------------------------------------------------------------
public interface IBean
// ====================================================================================================
{
    // ------------------------------------------------------------------------------------------------
    void addPropertyChangeListener(PropertyChangeListener listener);

    // ------------------------------------------------------------------------------------------------
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    // ------------------------------------------------------------------------------------------------
    void removePropertyChangeListener(PropertyChangeListener listener);

    // ------------------------------------------------------------------------------------------------
    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

    // ------------------------------------------------------------------------------------------------
    void firePropertyChange(String propertyName, Object oldValue, Object newValue);
}
// ====================================================================================================
