/*
 * Holds a catalog's name, raw point list, ConvertAndFormat and Boundary in public fields set by
 * the constructor, which the getters return as stored.
 */
package com.eldenia.catalog;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.Boundary;

import java.util.List;

public class Catalog {
      public String    _catalog_name;
      public List      _points;
      public ConvertAndFormat	      _catalog_cws;
      public Boundary	_boundary;

      public boolean _isChanged = false;
      /**
       * Stores each argument reference as given, with no null checks.
       */
      public Catalog(String catalog_name, List catalog_points, ConvertAndFormat catalog_cws, Boundary boundary){
    	this._catalog_name = catalog_name;
    	this._points = catalog_points;
    	this._catalog_cws = catalog_cws;
    	this._boundary = boundary;
      }

     public Boundary getCatalogBoundary(){
       return _boundary;
     }

     public ConvertAndFormat getCatalogConvertAndFormat(){
    	 return _catalog_cws;

     }
     /**
      * Returns the constructor's list itself, so edits through it change this catalog.
      */
     public List getCatalogPoints(){
    	 return _points;
     }
}
