/*
 * One type that both provides and receives workpieces and is a handling object.
 */
package com.quatelor.basictoolbox.container;

public interface IContainer extends IProvider, IReceiver, IHandlingObject {

}
