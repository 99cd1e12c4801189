package com.daltevex.application;

/**
 * Version number of an application, or of the application a dataset requires; its text is the dotted number.
 */
public interface VersionModel {

}
