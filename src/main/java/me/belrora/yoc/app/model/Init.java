/*
 * Contract for one startup step; Initializer calls init once per step.
 */
package me.belrora.yoc.app.model;

public interface Init {

    void init(Application context);
}
