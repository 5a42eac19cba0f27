/**
 * Plain mutable record of a shot's owner, position and direction.
 */
class Shotxy {

	public int owner, x, y, xdir, ydir;

}
