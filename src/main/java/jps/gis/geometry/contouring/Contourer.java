package jps.gis.geometry.contouring;

import java.util.Enumeration;
import java.util.Vector;

import jps.gis.geometry.Contour;
import jps.gis.geometry.IMesh;
import jps.gis.geometry.IPosition;
import jps.gis.geometry.jgl.DList;
import jps.gis.geometry.jgl.DListIterator;
import jps.gis.geometry.triangle;

public class Contourer
{
  /**
   * Свойства класса 
   */
  public IMesh m_mesh;                // Ссылка на триангулированные данные
  public double m_maxAllowAngle;      // Максимально возможный угол в триангуляции
  public double m_maxAllowSide;       // Максимально возможная сторона в триангуляции
  public Vector m_contours;           // Массив изолиний
  public double[] m_Zs;               // Массив значений Z, от которых строятся изолинии

//////////////////////////////////////////////////////////////////////////////////////////  
/**   
 * Таблица MagicNumber для быстрого перехода по сторонам треугольника 
 */
  public static MNI connection_table[] = {
  /*------------------------------------------------------------------------
    Индекс - magic number треугольника: бит 1, 2, 4 установлен, если Z
    вершины p0, p1, p2 соответственно меньше уровня изолинии.
    Значение - пара сторон, через которые проходит изолиния;
    {-1,-1} - пересечения нет.
  ------------------------------------------------------------------------*/
                          new MNI(-1,-1),  // 0
                          new MNI( 1, 2),  // 1
                          new MNI( 0, 2),  // 2
                          new MNI( 0, 1),  // 3
                          new MNI( 0, 1),  // 4
                          new MNI( 0, 2),  // 5
                          new MNI( 1, 2),  // 6
                          new MNI(-1,-1),  // 7
                          new MNI(-1,-1)   // 8 , треугольник не участвует в построении
                          };
///////////////////////////////////////////////////////////////////////////////////////////

// Конструктор === НАЧАЛО ===
  public Contourer(IMesh mesh) 
  {
    m_maxAllowAngle = 0.0;  
    m_maxAllowSide  = 0.0;
    m_mesh = mesh;           // Ссылка на триангуляцию
    m_contours = null;
    m_Zs = null;
  }


// =================================================================
/**
 *  Вычисляет координаты (x, y) точки пересечения изолинии уровня
 *  zToIntersect со стороной intersection.side треугольника
 *  intersection.triangle. Возвращает null, если номер стороны неверен.
 * ................................................................................  
 */
  public double[] calculatePointByIntersection(TriangleIntersection intersection, double zToIntersect) 
  {
    double[] m_coords = null;
    IPosition[] m_tri;
    IPosition m_p1, m_p2;
    triangle m_t;
    double[] m_r;
    double x1,x2,y1,y2,z1,z2;
    byte m_side;

    m_t = intersection.triangle;
    m_tri = m_mesh.getTrianglePoints(m_t);
    m_side = intersection.side;
    switch(m_side)
    {
      case 0:
        m_p1 = m_tri[1];
        m_p2 = m_tri[2];
      break;
    
      case 1:
        m_p1 = m_tri[0];
        m_p2 = m_tri[2];
      break;
    
      case 2:
        m_p1 = m_tri[0];
        m_p2 = m_tri[1];
      break;

      default:
       System.out.println("Can't calculate point by intersection !");
       return null;
    }
      
    m_coords = new double[2];
    m_r = m_p1.getCoordinates();
    x1 = m_r[0];
    y1 = m_r[1];
    z1 = m_r[2];
    m_r = m_p2.getCoordinates();
    x2 = m_r[0];
    y2 = m_r[1];  
    z2 = m_r[2];
    double a;
    double dx = x1-x2;
    double dy = y1-y2; 
    double dz = z1-z2;
    // Сторона горизонтальна по Z - берется первая вершина
    if(Math.abs(dz) < 1e-08)
    {
      m_coords[0] = x1;
      m_coords[1] = y1;
      return m_coords;
    }
    // Vertical in XY: the slope dy/dx is undefined, so y is interpolated directly from z.
    if(Math.abs(dx) < 1e-08) // Вертикальная линия
    {
      m_coords[0] = x1;
      m_coords[1] = y2 - (dy*(z2-zToIntersect))/dz;
    }
    else // НЕ вертикальная линия
    {
      // Example: p1=(0,0,0), p2=(2,4,10), level 5 gives dx=-2, dy=-4, dz=-10, x = 0 + (-2*5)/(-10)
      // = 1, a = 2, y = 2*1 + 0 = 2, which is the midpoint of the edge.
      a = dy/dx;
      m_coords[0] = x1 + (dx*(zToIntersect-z1))/dz;
      m_coords[1] = a*(m_coords[0]) + (y1 - a*x1);
    }
  return m_coords;
  }
//****************************************************************************************
/**
 * Функция находит треугольник, соседний с intersection.triangle через сторону
 * intersection.side, и номер этой стороны в соседнем треугольнике.
 * Возвращет true если соседний треугольник найден.
 */
public boolean getNextTriangleSide(TriangleIntersection intersection)
{
  triangle m_tr;
  triangle m_nxt;
  byte m_side;
  int m_first;
  int m_second;
  
  m_tr = intersection.triangle;
  m_second = -1;
  m_side = intersection.side;
  // m_first and m_second are the vertex indices of the shared edge. The neighbour for side 0 is
  // taken from t2 and for side 2 from t0.
  switch(m_side)
  {
    case 0:
      m_first = m_tr.p1;
      m_second = m_tr.p2;
      m_nxt = m_tr.t2;
    break;
    
    case 1:
      m_first = m_tr.p0;
      m_second = m_tr.p2;
      m_nxt = m_tr.t1;
    break;
    
    case 2:
      m_first = m_tr.p0;
      m_second = m_tr.p1;
      m_nxt = m_tr.t0;
    break;
    
    default:
      m_first = -1;
      m_nxt = null;
  }
  // At the mesh boundary there is no neighbour, and intersection is left unchanged.
  if(m_nxt == null) return false;
  // По вершинам m_first,m_second находится сторона соседнего треугольника.
  // Треугольник помещается в intersection.triangle.
  // Если сторона найдена, intersection.side - ее локальный номер
  intersection.triangle = m_nxt;
  // The neighbour may list the edge vertices in either order, so both orders are tested. If
  // nothing matches, false is returned with intersection.triangle already moved and side
  // unchanged.
  if(m_nxt.p1 == m_first && m_nxt.p2 == m_second)
  {
     intersection.side = 0;
     return true;
  }
  if(m_nxt.p1 == m_second && m_nxt.p2 == m_first)
  {
     intersection.side = 0;
     return true;
  }
  if(m_nxt.p0 == m_first && m_nxt.p2 == m_second)
  {
     intersection.side = 1;
     return true;
  }
  if(m_nxt.p0 == m_second && m_nxt.p2 == m_first)
  {
     intersection.side = 1;
     return true;
  }
  if(m_nxt.p0 == m_first && m_nxt.p1 == m_second)
  {
     intersection.side = 2;
     return true;
  }
  if(m_nxt.p0 == m_second && m_nxt.p1 == m_first)
  {
     intersection.side = 2;
     return true;
  }
  return false;  
}
// *********************************************************************
/**
 * Функция getOtherSide вычисляет сторону треугольника обозначаемую
 * через triangle_id->side,  от которой также отходит интересующая нас изолиния.
 */
public boolean getOtherSide(TriangleIntersection intersection)
{
 byte m_mgn;
 triangle m_tmp;
 byte m_first;
 byte m_second;
 byte m_side;

// Сначала берется magic number нашего треугольника
 
 m_tmp = intersection.triangle;
 m_mgn = m_tmp.magicN;
 // Пройденный треугольник помечается, чтобы не начинать с него новую изолинию
 if(m_mgn > 0 && m_mgn < 7) m_tmp.magicN = 0;
 // Далее по значению в соответствие
 // Таблице определяются номера сторон (значение >= 0) через которые
 // проходит изолиния
 // и по intersection.side тот индекс table, который принадлежит
 // стороне другой, чем та, через которую мы вошли в треугольник 
 m_first = connection_table[m_mgn].firstside;
 // The lookup uses the code read before clearing. A triangle already cleared to 0 maps to {-1,-1},
 // so re-entering it returns false, and that ends the walk around a closed isoline.
 m_second= connection_table[m_mgn].secondside;
 m_side  = intersection.side;
 // Example: code 5 gives {0,2}, so entering by side 2 leaves by side 0.
 if(m_first == m_side) 
 {
   intersection.side = m_second;
   return true;
 }
 else 
 {
   if(m_second == m_side) 
   {
     intersection.side = m_first;
     return true;
   }
   else return false;     
 }
}
// ****************************************************************************
/**
 * Возвращает true, если итератор не достиг конца списка (при forward)
 * или начала списка (иначе), а если это не так то - false.
 */
public boolean isNotEndOfIterator(DListIterator iterator, boolean forward)
{
  if(forward) return !iterator.atEnd();
  else return !iterator.atBegin();
}
// ****************************************************************************
/**
 * isoline - построение изолинии для одного z-значения 
 */ 
public boolean isoline(double zCoord)
{
  triangle m_tri;
  byte m_mgn;
  int m_strt;
  DList m_back;
  DList m_fwrd;

// Проставляются magic numbers во всех треугольниках
  makeMagicNumbers(zCoord); 
// Основной цикл поиска изолиний
  Enumeration triangles = m_mesh.getTriangles();
  while(triangles.hasMoreElements())
  {
    m_tri = (triangle)triangles.nextElement();
    m_mgn = m_tri.magicN;
// Треугольник не пересекается изолинией или уже пройден
    if(m_mgn == 0 || m_mgn == 7 ||  m_mgn == 8) continue;
// Определение сторон, через которые проходит изолиния
// в данном треугольнике 
    m_strt = connection_table[m_mgn].firstside; 
    // The forward walk leaves m_tri through the other side of its pair. The backward walk starts
    // in the neighbour across m_strt, so the two lists grow in opposite directions from m_tri.
    TriangleIntersection fwrd = new TriangleIntersection(m_tri, m_strt);
    m_fwrd = new DList();
    m_back = new DList();
    // Построение изолинии в прямом направлении
    m_fwrd.add(new TriangleIntersection(fwrd));
    // walkIsoline принимает в качестве параметра объект класса TriangleIntersection
    walkIsoline(fwrd, m_fwrd, 1);
    // Построение изолинии в обратном направлении
    TriangleIntersection bkwrd = new TriangleIntersection(m_tri, m_strt);
    // The return value is not checked. With no neighbour across m_strt, bkwrd stays on m_tri with
    // side m_strt.
    getNextTriangleSide(bkwrd);
    m_tri.magicN = m_mgn; // Восстанавливается значение, сброшенное при прямом обходе
    // For a closed isoline the forward walk has already cleared the neighbour across m_strt, so
    // the backward list stays empty.
    walkIsoline(bkwrd, m_back, 2);
    // Из списков m_fwrd и m_back создается изолиния Contour
    saveIsolineList(zCoord, m_fwrd, m_back);
  }
  // Always true, so isolining fails only when m_mesh is null.
  return true;
}
// ****************************************************************************
/**
 * Функция изолинования возвращает True, если работа прошла успешно.
 * Заносит в классовую переменную m_Zs заданные значения Z,
 * от которых строятся изолинии
 */
public boolean isolining(double[] Zs)
{  
  // m_Zs is stored even when the method then fails on a null mesh.
  m_Zs = Zs; // Сохранить координаты
  // Проверяется наличие данных под изолининг 
  if(m_mesh == null)
  {
    System.err.println("Make triangulation before isolining !\n"
        +"To make triangulation use \"triangulation\" function");
    return false;
  }
  // Вcе идет по правилам, можно начать изолининг
  m_contours = new Vector();
  // m_contours is replaced on every call, so it holds only this call's contours, in the order of
  // Zs.
  for(int i=0; i < m_Zs.length; i++)
  {  
    if(!isoline(m_Zs[i])) return false;
  }    
  return true;
}
// *****************************************************************************
/**
 *    // Устанавливает Magik number по иcходному значению z
 */
public void makeMagicNumbers(double zToIntersect) 
{    
  IPosition[] m_tri;
  byte bitMapCode;
// Расставляются магические числа
  Enumeration triangles = m_mesh.getTriangles();
  while(triangles.hasMoreElements())
  {
    triangle m_tr = (triangle)triangles.nextElement(); 
    // Code 8 is never overwritten here, so such a triangle stays excluded at every level.
    if(m_tr.magicN == 8) continue;
    bitMapCode = 0;
    m_tri = m_mesh.getTrianglePoints(m_tr);
    // The comparison is strict, so a vertex exactly on the level counts as above, and a level
    // equal to all three z values gives code 0.
    if (m_tri[0].getCoordinates()[2] < zToIntersect)
    {
       bitMapCode = 1;
    }
    if (m_tri[1].getCoordinates()[2] < zToIntersect)
    {
      bitMapCode |= 2;
    }
    if (m_tri[2].getCoordinates()[2] < zToIntersect)
    { 
      bitMapCode |= 4;
    }
    m_tr.magicN = bitMapCode; 
  }
}

// ****************************************************************************
/**
 *   Сохраняет координаты построенной изолинии в m_contours.
 *   Запись идет сначала по backward с конца, потом по forward с начала
 */
public void saveIsolineList(double zToIntersect, DList forward, DList backward)
{
 double[][] m_r;
 Vector m_t;
 Contour m_area;
  
 m_t = new Vector(forward.size()+backward.size());
 double[] m_fp; // Предыдущая точка взятая из списка 
 boolean backwardlist;
 
 // backwardlist is passed as walkList's forward flag. The backward list is read from its end, then
 // the forward list from its start, so the polyline runs continuously through m_tri. Passing m_fp
 // on drops a duplicate point at the junction.
 backwardlist = true;
// Совпадающие соседние точки в m_t не заносятся, поэтому точек
// может быть меньше, чем элементов в списках.
 //1) Сначал backwardlist
 m_fp = walkList(backward, m_t, zToIntersect, null, !backwardlist); // not backward
 //2) Потом бегаем по forwardlist 
 walkList(forward, m_t, zToIntersect, m_fp, backwardlist);

// Теперь сохранаяем изолинию 
 m_r = new double[m_t.size()][2];
 // copyInto puts the point arrays themselves into m_r, replacing the rows allocated above.
 m_t.copyInto(m_r);
 // The forward list always holds the starting intersection, so a contour has at least one point.
 m_area = new Contour(zToIntersect, m_r);
 m_contours.addElement(m_area);
}
// **********************************************************************************
/**
 * Функция walkIsoline начиная с произвольной стороны triangle_id 
 * пересеченного изолинией треугольника находит все пересеченные ею 
 * треугольники. Первый треугольник расположен по forward или backward 
 * направлению. Заносит все пересечения в list
 */
public void walkIsoline(TriangleIntersection triangle_id //по ссылке !!!!!!!!!!!!
                        , DList list,int direction)
{                
  // The walk stops when getOtherSide fails (triangle visited, code 0, 7 or 8, or entry side not in
  // its pair) or at the mesh boundary.
  while(getOtherSide(triangle_id)) // 1 - получает вторую точку пересечения 
  {                // триугольника на треугольнике triangle_id
    // A copy is stored because triangle_id keeps changing. Without it, every list entry would be
    // the same object.
    TriangleIntersection tmp = new TriangleIntersection(triangle_id);
    // Занесение пересечения треугольника изолинией в list
    list.add(tmp);
    if(!getNextTriangleSide(triangle_id)) break; // Находит следующий треугольник 
  }// Цикл пока есть продолжения изолинии
}
// **********************************************************************
/**
 * Функция перебора интересующей изолинии между точками пересечения
 * с треугольниками. Параметр forward - или backward. Для каждого
 * пересечения вычисляет точку на стороне треугольника. Забоpает только те 
 * точки, которые не совпадают с предыдущей. Процесс идет с начала 
 * списка или с его конца - это определяется параметром
 */
public double[] walkList(DList list, Vector zvector, //По ссылке !!!!
                          double zToIntersect,  // Координата по Z !!!!!!!!!!! 
                          double[] lastPoint, boolean forward)
{
   DListIterator dIterator;
   TriangleIntersection tmp;
   double[] m_point; // По ссылке !!!!!!!!! 
   if (forward) 
   {
     dIterator = list.begin();
   }
   else 
   {
     dIterator = list.end();
   }
   // Цикл пока не логический конец итератора 
   while(isNotEndOfIterator(dIterator, forward))
   {
       // Итерационный перебор
       if(forward) 
       {
         tmp = (TriangleIntersection)dIterator.nextElement();
       }
       else 
       {
         dIterator.retreat();
         tmp = (TriangleIntersection)dIterator.get();
       }
       m_point = calculatePointByIntersection(tmp, zToIntersect); 
       // Вычисленная точка пересечения изолинии с треугольником
       // помещается в конец zvector
       if(lastPoint ==null 
          || Math.abs(lastPoint[0] - m_point[0]) > 0.0000001 
          || Math.abs(lastPoint[1] - m_point[1]) > 0.0000001) 
       {
         zvector.addElement(m_point);
       }
       lastPoint = m_point;
     }  
     // This is null only when the list is empty and lastPoint was null.
     return lastPoint;// Предыдущая точка !!!
}
// **************************************************************************
}
