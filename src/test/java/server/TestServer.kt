package server

import java.net.URI

/**
 * The stand-in server on the port of the tests' host setting (`dalretra.hosts`, set in pom.xml), started once for
 * all tests: the app keeps the host it resolved first for the whole process, as on a device.
 */
object TestServer {
    val instance: DalreTraServer by lazy { DalreTraServer.start(URI(System.getProperty("dalretra.hosts")).port) }
}
