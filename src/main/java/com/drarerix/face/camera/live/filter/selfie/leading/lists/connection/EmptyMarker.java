/*
 * Declares a marker interface with no methods, for types to implement as a tag.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

public interface EmptyMarker{

}
