/*
 * ARView calls didChangeOrientation on every configuration change it receives, not only rotations.
 */
package eu.cyrerix.cyrerix;

/**
 Receives device changes from the ARView
 */
interface ARDeviceUpdatesListener
{
    void didChangeOrientation();
}
