package jps.gis.geometry.contouring;

import jps.gis.geometry.triangle;

/**
 * Соответствие числу в MagicNumber triangle и значений в таблице 
 * Класс описывает параметры соединения треугольника triangle,  
 * через который проходит изолиния и сторона треугольника side     
 */
public class TriangleIntersection  
{
  public triangle triangle; 
  public byte side;

//Конструктор === НАЧАЛО ===
  public TriangleIntersection(TriangleIntersection i)
  {
    triangle = i.triangle; 
    side     = i.side;
  } 
  public TriangleIntersection(triangle t,int s)
  {
    triangle = t; 
    side     = (byte)s;
  } 
//  Конструктор === КОНЕЦ ===
  
@Override
public String toString()
{
  return "Inter:Trg="+triangle+" side="+(int)side;
}
}
