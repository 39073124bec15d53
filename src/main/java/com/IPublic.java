package com;

/**
 * Marker for the classes that the SDK keeps public to the game: nothing to implement.
 */
public interface IPublic {
}
