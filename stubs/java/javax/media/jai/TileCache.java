// Stand-in for Java Advanced Imaging's javax.media.jai.TileCache: the tile cache an OpImage may be given (this stand-in keeps no tiles).
package javax.media.jai;

/** A cache of computed tiles. The stand-in's images hold their pixels whole, so nothing is cached. */
public interface TileCache {
}
