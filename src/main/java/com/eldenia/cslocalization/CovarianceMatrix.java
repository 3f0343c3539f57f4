/*
 * Empty abstract type, named as the wrapper parameter of the covariance accessors.
 */
package com.eldenia.cslocalization;

public abstract class CovarianceMatrix {
}
