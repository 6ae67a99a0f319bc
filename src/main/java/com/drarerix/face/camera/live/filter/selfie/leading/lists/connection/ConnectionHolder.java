/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

public class ConnectionHolder {
}
