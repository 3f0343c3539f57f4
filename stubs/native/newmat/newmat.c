/*
 * Stand-in for the native library "newmat" (a matrix library that the Java side loads before
 * "cslocalization" and "cstranslib", and never calls itself). It exports nothing: the stand-ins
 * do their own small least-squares arithmetic, so this library exists only so that
 * System.loadLibrary("newmat") succeeds.
 */
