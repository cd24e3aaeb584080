/*
 * Stores annotations as a two-level table, mapping an element identifier to a map from annotation
 * key to value, under one String identifier for the whole set. A subclass supplies the inner map
 * type through initInternalMap, which put and force call the first time an element receives an
 * annotation. put only adds, replace only overwrites, and force does either. Every change and
 * identifier assignment is announced through the PropertyChangeSupport inherited from Bean.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

// ----------------------------------------------------------------------------------------------------
public abstract class DataImpl<I, A, V>
// ====================================================================================================
extends Bean
{
    // ------------------------------------------------------------------------------------------------
    protected void init(final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        // Must run before the identifier is read, since getIdentifier asserts that the field is
        // set; Data calls it from both of its init methods.
        assert identifier != null;

        this.setIdentifier(identifier);

        assert this.getIdentifier() == identifier;
    }

    // ------------------------------------------------------------------------------------------------
    protected abstract void initInternalMap(I elementIdentifier);

    // ------------------------------------------------------------------------------------------------
    public String getIdentifier()
    // ------------------------------------------------------------------------------------------------
    {
        assert this._identifier != null;
        return this._identifier;
    }

    // ------------------------------------------------------------------------------------------------
    protected void setIdentifier(final String identifier)
    // ------------------------------------------------------------------------------------------------
    {
        assert identifier != null;

        // On the first assignment the old value is null and the event is delivered. Setting an
        // equal string again fires nothing, because equal non-null values are suppressed.
        final String oldValue = this._identifier;
        this._identifier = identifier;
        this.firePropertyChange(SET_ID_PROPERTY, oldValue, identifier);

        assert this.getIdentifier() == identifier;
    }

    // ------------------------------------------------------------------------------------------------
    protected Hashtable<I, Map<A, V>> getElementsTable()
    // ------------------------------------------------------------------------------------------------
    {
        assert this._elementsTable != null;
        return this._elementsTable;
    }

    // ------------------------------------------------------------------------------------------------
    protected void setElementsTable(final Hashtable<I, Map<A, V>> elements)
    // ------------------------------------------------------------------------------------------------
    {
        assert elements != null;
        this._elementsTable = elements;
        assert this.getElementsTable() == elements;
    }

    // ------------------------------------------------------------------------------------------------
    public Set<I> getElements()
    // ------------------------------------------------------------------------------------------------
    {
        // Returns the Hashtable's live key view, not a copy. Removing through it deletes the
        // element with all its annotations, and its iterator throws
        // ConcurrentModificationException if an element is added during iteration.
        final Set<I> result = this.getElementsTable().keySet();

        assert result != null;
        return result;
    }

    // ------------------------------------------------------------------------------------------------
	public Set<A> getAnnotations(I identifier)
	// ------------------------------------------------------------------------------------------------
	{
		assert identifier != null;

		if (!this.hasElement(identifier))
		{
		    throw new IllegalArgumentException("No such element '" + identifier + "' in this Data.");
		}

		// Also a live key view, of the element's own map; an element whose annotations were all
		// removed yields an empty set rather than an exception.
		final Set<A> result = this.getElementsTable().get(identifier).keySet();

		assert result != null;
		return result;
	}

	// ------------------------------------------------------------------------------------------------
	public V getAnnotation(I identifier,
	                       A key)
	// ------------------------------------------------------------------------------------------------
	{
		assert identifier != null;
		assert key != null;

		if (!this.hasAnnotation(identifier, key))
		{
		    throw new IllegalArgumentException("The annotation '" + key + "' of element '" + identifier +
		                                       "' doesn't exists.");
		}

		final V result = this.getElementsTable().get(identifier).get(key);

		assert result != null;
		return result;
	}

	// ------------------------------------------------------------------------------------------------
	public boolean hasElement(final I identifier)
	// ------------------------------------------------------------------------------------------------
	{
		assert identifier != null;

		final boolean result = this.getElementsTable().containsKey(identifier);

		return result;
	}

	// ------------------------------------------------------------------------------------------------
	public boolean hasAnnotation(final I identifier,
	                             final A key)
	// ------------------------------------------------------------------------------------------------
	{
		assert identifier != null;
		assert key != null;

		// The element check comes first, so the inner get is never called on a missing element's
		// null map.
		final boolean result = this.hasElement(identifier) && this.getElementsTable().get(identifier).containsKey(key);

		return result;
	}

	// ------------------------------------------------------------------------------------------------
	public void remove(final I elementIdentifier,
	                   final A annotationKey)
	// ------------------------------------------------------------------------------------------------
	{
	    assert elementIdentifier != null;
	    assert annotationKey != null;

	    if (!this.hasAnnotation(elementIdentifier, annotationKey))
	    {
	        throw new IllegalArgumentException("The annotation '" +
	                                           annotationKey + "' doesn't exists" +
	                                           " for element '" + elementIdentifier + "'");
	    }

	    // The inner map stays in the table even when this removes its last annotation, so
	    // hasElement and getElements keep reporting the element.
	    final Object oldValue = this.getElementsTable().get(elementIdentifier).remove(annotationKey);

	    // Removal is reported under REMOVE_ANNOTATION_PROPERTY with a null new value. The event
	    // carries neither the element nor the key.
	    this.firePropertyChange(REMOVE_ANNOTATION_PROPERTY, oldValue, null);
	}

	// ------------------------------------------------------------------------------------------------
	public void put(final I elementIdentifier,
	                final A annotationKey,
	                final V value)
	// ------------------------------------------------------------------------------------------------
	{
		assert elementIdentifier != null;
		assert annotationKey != null;
		assert value != null;

		// Unlike force, put refuses to overwrite: a duplicate key throws before anything is
		// created.
		if (this.hasAnnotation(elementIdentifier, annotationKey))
		{
			throw new IllegalArgumentException("The annotation '" + annotationKey +
			                                   "' already exists for element '" +
			                                   elementIdentifier + "'");
		}

		// The inner map is created lazily here, so an element appears only once it has had at
		// least one annotation put or forced.
		if (!this.hasElement(elementIdentifier))
		{
			this.initInternalMap(elementIdentifier);
		}

		final Object result = this.getElementsTable().get(elementIdentifier).put(annotationKey, value);
		// The event carries only the new value, not the element or the key, and its old value is
		// always null.
		this.firePropertyChange(PUT_ANNOTATION_PROPERTY, null, value);

		assert result == null;
	}

	// ------------------------------------------------------------------------------------------------
	public void replace(final I identifier,
	                    final A key,
	                    final V newValue)
	// ------------------------------------------------------------------------------------------------
	{
		assert identifier != null;
		assert key != null;
		assert newValue != null;

		if (!this.hasAnnotation(identifier, key))
		{
			throw new IllegalArgumentException("The annotation '" + key + "' doesn't" +
			                                   " exists for element '" + identifier +
			                                   "'");
		}

        final Map<A, V> internalMap = this.getElementsTable().get(identifier);

        // The old value removed here feeds the event, so replacing a value with an equal one fires
        // nothing.
        final V oldValue = internalMap.remove(key);
        internalMap.put(key, newValue);

		assert oldValue != null;

        this.firePropertyChange(PUT_ANNOTATION_PROPERTY, oldValue, newValue);
	}

	// ------------------------------------------------------------------------------------------------
	public void force(final I elementIdentifier,
	                  final A annotationKey,
	                  final V value)
	// ------------------------------------------------------------------------------------------------
	{
		assert elementIdentifier != null;
		assert annotationKey != null;
		assert value != null;

		// Creates the element on demand like put, but unlike put it also accepts an existing key.
		if (!this.hasElement(elementIdentifier))
		{
			this.initInternalMap(elementIdentifier);
		}

		// If an annotation already exists, keep it to fire a relevant property change event.
		final Object oldValue = this.getElementsTable().get(elementIdentifier).get(annotationKey);

		this.getElementsTable().get(elementIdentifier).put(annotationKey, value);

		// oldValue is null when the key was new, so the event then looks the same as one from put;
		// when the old and new values are equal, no event is delivered.
		this.firePropertyChange(PUT_ANNOTATION_PROPERTY, oldValue, value);

		assert this.hasAnnotation(elementIdentifier, annotationKey);
		assert this.getAnnotation(elementIdentifier, annotationKey) == value;
	}

    /**
     * Hashtable rejects null keys and values, so an element identifier must never be null,
     * whatever the assertions check.
     */
    private Hashtable<I, Map<A, V>> _elementsTable = new Hashtable<I, Map<A, V>>();

	private String _identifier;

    /**
     * Property names for the change events; a listener registered under one of these names
     * receives only that kind of change.
     */
    public static final String PUT_ANNOTATION_PROPERTY = "put_annotation_property";

    public static final String REMOVE_ANNOTATION_PROPERTY = "remove_annotation_property";

	public static final String SET_ID_PROPERTY = "set_id_property";
}
// ====================================================================================================
