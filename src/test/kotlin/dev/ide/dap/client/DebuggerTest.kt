/*
 * Runs ConsoleIde against real debug adapters and checks what it prints. run feeds the commands to
 * a new ConsoleIde. expect then polls the captured standard output for each regex in order,
 * starting each search after the previous match, so one line of output cannot satisfy two steps.
 * Python tests use debugpy on a temp script. The others run the adapter.StandInAdapterKt main
 * class from the test classpath, with its own text programs.
 */
package dev.ide.dap.client

import console.ConsoleIde
import dev.j_a.ide.dap.api.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class DebuggerTest {
  /**
   * Replaces System.out for the whole JVM with an autoflushing stream, so everything the console
   * prints lands in out.
   */
  private val out = ByteArrayOutputStream().also { System.setOut(PrintStream(it, true)) }
  /**
   * Offset in out's text where the next expect search begins.
   */
  private var seen = 0
  private var ide: ConsoleIde? = null
  private val python = file("py", "def square(n):\n    result = n * n\n    return result\n\nitems = [3, 'x']\ntotal = 0\nfor i in range(2):\n    total += square(i)\nprint(total)\n")
  private val standIn = listOf("java", "-cp", System.getProperty("java.class.path"), "adapter.StandInAdapterKt")
  private val debugpy = listOf("/usr/bin/python3", "-m", "debugpy.adapter")

  /**
   * Ends the IDE after each test; the !! throws if a test never started one.
   */
  @AfterEach fun quit() = ide!!.command("quit")

  /**
   * deleteOnExit removes the file when the JVM exits, not after each test.
   */
  private fun file(suffix: String, text: String) = File.createTempFile("program", ".$suffix").apply { writeText(text); deleteOnExit() }.path

  private fun run(adapter: List<String>, vararg commands: String) {
    ide = ConsoleIde(DebugServerSupport("test", adapter)).apply { commands.forEach(::command) }
  }

  /**
   * The break command comes before debug, so the breakpoint is already there when the session
   * starts.
   */
  private fun debugPython(line: Int) = run(debugpy, "break $python $line", "debug {\"program\": \"$python\"}")

  /** Waits for each pattern in turn, each after the one before. */
  private fun expect(vararg patterns: String) = patterns.forEach { pattern ->
    repeat(300) {
      // A match ending at index 40 moves seen to 41, where the next pattern's search begins. There
      // are 300 tries 50 ms apart, so each pattern gets about 15 seconds.
      Regex(pattern).find(out.toString(), seen)?.let { seen = it.range.last + 1; return@forEach }
      Thread.sleep(50)
    }
    fail<Unit>("no '$pattern' in:\n$out")
  }

  private fun then(vararg commands: String) = commands.forEach(ide!!::command)

  @Test fun `runs the program to its end, past a breakpoint beyond the file, and a missing one ends the session`() {
    debugPython(99)
    expect("no line 99", "session started: test .*py", "session stopped")
    // A program that does not exist still ends in a stopped session.
    run(debugpy, "debug {\"program\": \"/nowhere.py\"}")
    expect("session stopped")
  }

  @Test fun `pauses at a breakpoint, lists the threads and the frames with their positions, runs on once it is cleared`() {
    debugPython(2)
    expect("paused at square .*py:2")
    then("clear $python 2", "threads", "frames", "resume")
    expect("removed", "MainThread\nsquare .*py:2\n<module> .*py:8\n", "session stopped")
  }

  @Test fun `shows, expands and sets variables, evaluates, no declaration without a reference`() {
    debugPython(9)
    expect("paused at")
    then("vars", "expand items", "set total 5", "vars", "goto total", "eval total + 40", "eval nosuch", "eval total")
    expect("\\+ items = \\{list} \\[3, 'x']", "total = \\{int} 1", "0 = \\{int} 3\n  1 = \\{str} 'x'", "total set", "total = \\{int} 5",
      "total has no declaration", "total \\+ 40 = \\{int} 45", "name 'nosuch' is not defined", "total = \\{int} 5")
  }

  @Test fun `steps over a call, into one and out of it`() {
    debugPython(8)
    expect("paused at <module> .*:8")
    then("over")
    expect("paused at <module> .*:7")
    then("into")
    expect("paused at <module> .*:8")
    then("into")
    expect("paused at square .*:2")
    then("out")
    expect("paused at <module> .*:8")
  }

  @Test fun `resumes to the next breakpoint, then to the end, refusing while running`() {
    debugPython(2)
    expect("paused at square")
    then("resume")
    expect("paused at square")
    then("resume")
    expect("session stopped")
    then("resume", "over")
    expect("the program is not paused\nthe program is not paused")
  }

  @Test fun `goes to a declaration, a source on disk is not reported`() {
    val program = file("txt", "count = 3\n# not a variable\nflag = true\n")
    run(standIn, "debug {\"program\": \"$program\"}")
    expect("paused at main .*txt:1")
    then("vars", "goto flag", "eval count")
    expect("flag = true", "flag is declared at .*txt:3", "error: ")
    // The temp program exists on disk, so checkSource reports nothing.
    assertFalse("not a local file" in out.toString())
  }

  @Test fun `a nested session stops in the same IDE session`() {
    val child = file("txt", "inner = 7\n")
    // The child entry makes the adapter start a nested session on its own program.
    run(standIn, "debug {\"program\": \"${file("txt", "outer = 1\n")}\", \"child\": {\"program\": \"$child\"}}")
    expect("paused at main .*txt:1", "paused at main $child:1")
    then("vars")
    expect("inner = 7")
  }

  @Test fun `reports a source that is not a local file`() {
    // The path does not exist on disk, so checkSource reports it.
    run(standIn, "debug {\"program\": \"/nowhere.txt\"}")
    expect("error: Source is not a local file: /nowhere.txt")
  }
}
