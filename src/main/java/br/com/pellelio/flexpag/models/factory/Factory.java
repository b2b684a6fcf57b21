/*
 * Template factory: getFactory passes the operation code straight to the subclass's createItem and
 * returns whatever it builds.
 */
package br.com.pellelio.flexpag.models.factory;

public abstract class Factory<T> {

	public T getFactory(int operation) {

		return createItem(operation);

	}

	protected abstract T createItem(int operation);

}
