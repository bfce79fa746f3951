// Stand-in for the image boards, the book sources and the Animetsu backend, chosen by Host.
package stubs

object BoardsStandIn {
    fun register() {}
}
