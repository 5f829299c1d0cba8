package com.linkedin.util.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.lorleto.log.Log;
import org.lorleto.util.clock.Timespan;

/**
 * Logs a formatted aggregate timing output of times. The task name with total call-count, average-call-time
 * fastest N call times, and slowest N call times will be logged at a steady interval.
 *
 * The optional ability to include a data payload along with the calltime of each task allows the logger to
 * associate a data payload or json snippet with the slowest and fastest calltimes of that task.  
 *
 */
public class AggregateTimingLog
{
  private static final int THREAD_POOL_SIZE = 1;
  // one per instance: a DateFormat is not thread-safe and each instance flushes on its own thread
  private final DateFormat _dateFormatter = new SimpleDateFormat("EEE MM/dd/yyyy HH:mm:ss z");
  private static final String NEWLINE = System.getProperty("line.separator");
  private static final String NO_NAME = "No Name Provided";

  private final String _name;
  private final Log _log;
  private Date _logStartDate;

  // COLUMNS and PADDING must match
  private static final String[] COLUMNS = {"TASK", "COUNT", "AVG TIME", "SLOWEST", "FASTEST"};
  private static final Padding[] PADDING = {Padding.BOTH, Padding.LEFT, Padding.LEFT, Padding.RIGHT, Padding.RIGHT};
  
  //A map of some measure of time for a specific task.
  private final ConcurrentHashMap<String, LoggedEntity> _countsMap;
  // Keep track of the key orders.
  private final Set<String> _keys;
  /**
   * Many log calls share the read lock at once. Flush takes the write lock, so no log call can
   * land between printing the table and clearing it, and no duration is lost.
   */
  private final ReadWriteLock _readWriteLock;
  private final ScheduledExecutorService _executor;
  private final int _topNMaxTimes;
  private final int _topNMinTimes;

  /**
   * Constructs the {@code AggregateTimingLog} with the specified log, name, the time to retain log information and specify the max and min counts to keep track of when the
   * given log is flushed/
   * @param log results should go to
   * @param name for this instance
   * @param flushInterval represents the period between flushes of this given instance
   * @param topNMaxTimes the number of slowest call-times of a given task kept track of when logged stats are flushed
   * @param topNMinTimes the number of fastest call-times of a given task kept track of when the logged info is flushed
   */
  public AggregateTimingLog(Log log, String name, Timespan flushInterval, int topNMaxTimes, int topNMinTimes) 
  {
    _name = name;
    _countsMap = new ConcurrentHashMap<String, LoggedEntity>();
    // Keeps the order in which keys were first logged in the current interval, and rows print in
    // that order.
    _keys = Collections.synchronizedSet(new LinkedHashSet<String>());
    // a daemon thread, so that it does not keep the JVM from exiting
    _executor = Executors.newScheduledThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "AggregateTimingLog");
        thread.setDaemon(true);
        return thread;
      }});
    _log = log;
    _readWriteLock = new ReentrantReadWriteLock();
    _topNMaxTimes = topNMaxTimes;
    _topNMinTimes = topNMinTimes;
    // log the header so when reading logs, users can be made aware of metrics
    _log.info(getHeader(name, flushInterval));
    // Start of the first interval. Every flush resets it, so each table's time range covers only
    // what that table shows.
    _logStartDate = new Date();
    // The first flush runs one interval after construction. Each later flush runs one interval
    // after the previous one ends.
    _executor.scheduleWithFixedDelay(new Runnable() {
      @Override
      public void run() {
        flush();
      }}, 
    flushInterval.getDurationInMilliseconds(), flushInterval.getDurationInMilliseconds(), TimeUnit.MILLISECONDS);
  }
  
  /**
   * Log the time for a given task with a corresponding payload
   * 
   * @param key - name of the task being measured
   * @param duration - duration it took for the task to complete
   * @param payload - data associated with the time logged   
   */
  public void log(String key, long duration, Object payload)
  {
    _readWriteLock.readLock().lock();
    try{
      _keys.add(key);
      // Built on every call. putIfAbsent keeps only the first entry for a key, and an entry that
      // loses the race is dropped unused.
      LoggedEntity newEntry = new LoggedEntity(_topNMinTimes, _topNMaxTimes);
      LoggedEntity previous = _countsMap.putIfAbsent(key, newEntry);
      if(previous != null)
      {
        previous.log(duration, payload);
      }
      else
      {
        newEntry.log(duration, payload);
      }
    }catch(Exception e)
    {
      // Swallowed after a warning, so timing never fails the caller; the proxy calls this from a
      // finally block.
      _log.warn("Unable to log", e);
    }
    finally
    {
      _readWriteLock.readLock().unlock();
    }
  }
  
  /**
   * Log the time for a given task
   * 
   * @param key - name of the task being measured
   * @param duration - duration it took for the task to complete  
   */
  public void log(String key, long duration)
  {
    this.log(key, duration, null);
  }
  
  private String getHeader(String name, Timespan flushInterval)
  {
    StringBuilder header = new StringBuilder();
    header.append("Starting aggregate timing log for [");
    if(name != null)
    {
      header.append(name);
    }
    else
    {
      header.append(NO_NAME);
    }
    header.append("] flushed every ").append(flushInterval.getCanonicalString());
    return header.toString();
  }
  
  /**
   * Dumps info kept track of in {_countsMap} and empties it
   */
  private void flush()
  {
    _readWriteLock.writeLock().lock();
    try{
      // If nothing was logged this interval, no table is printed; only the interval restarts.
      if(_countsMap.size() == 0)
      {
        _logStartDate = new Date();
        return;
      }
      TableFormatter tf = new TableFormatter(COLUMNS, PADDING);
      for(String key: _keys)
      {
        LoggedEntity entity = _countsMap.get(key);
        // Skips keys that have no entry in the map.
        if(entity == null){
          continue;
        }
        entity.appendLog(key, tf);
      }
      _log.info(tf.toString());
      _countsMap.clear();
      _keys.clear();
      _logStartDate = new Date();
    }catch(Exception e)
    {
      // Caught so the periodic task keeps running, because a ScheduledExecutorService stops
      // rescheduling a task whose run throws.
      _log.error("Exception while flushing timing logs", e);
    }
    finally
    {
      _readWriteLock.writeLock().unlock();
    }
  }
  
  /**
   * LEFT puts the spaces on the left, so the text sits right with one trailing space. RIGHT is the
   * mirror of that, and BOTH centres the text.
   */
  private enum Padding{ LEFT, RIGHT, BOTH;}
  
  //format the summary in a table for readability
  private class TableFormatter
  {
    private final String[] _columns;
    private final List<String[]> _rows;
    private final Padding[] _padding;
    
    public TableFormatter(String[] columns, Padding[] padding)
    {
      if(columns == null || padding == null)
      {
        throw new IllegalArgumentException("Both columns and padding are required");
      }
      if(columns.length < 1 || columns.length != padding.length)
      {
        throw new IllegalArgumentException("Must have more than one column and padding must be specified for all columns");
      }
      _columns = columns;
      _rows = new ArrayList<String[]>();
      _padding = padding;
    }
    
    public void addRow(String... s)
    {
      if(s.length != _columns.length)
      {
        throw new IllegalArgumentException("Number of values in row must equal number of columns in table");
      }
      // Nulls are replaced in the caller's own array, because toString reads the length of every
      // cell.
      for(int i = 0; i < s.length; i++)
      {
        if(s[i] == null)
        {
          s[i] = "[null]";
        }
      }
      _rows.add(s);
    }
    
    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      //+1 for padding, then add another +1 for '|' from data
      int[] width = new int[_columns.length];
      for(int i = 0; i < _columns.length; i++)
      {
        // A column is as wide as its widest header or cell plus 2, so there is always one space on
        // each side.
        width[i] = _columns[i].length() + 2;
      }
      for(int i = 0; i < _columns.length; i++)
      {
        for(int j = 0; j < _rows.size(); j++)
        {
          String[] row = _rows.get(j);
          if(row[i].length() + 2 > width[i])
          {
            width[i] = row[i].length() + 2; 
          }
        }
      }
      int totalLength = 0;
      for(int w : width)
      {
        totalLength += w;
      }
      // Example: widths 6, 7 and 10 with 3 columns give 23 + 4 bars = 27 characters.
      totalLength += width.length + 1;//"|" on both sides
      sb.append(NEWLINE);
      repeat(sb, "=", totalLength);
      sb.append(NEWLINE).append("|");
      // The title lines are padded to the inside of the frame. A longer title is written whole and
      // pushes the right bar out.
      pad(sb, _name != null ? _name : NO_NAME, totalLength - 2, Padding.BOTH);
      sb.append("|").append(NEWLINE).append("|");
      pad(sb, _dateFormatter.format(_logStartDate) + " to " + _dateFormatter.format(new Date()), totalLength - 2, Padding.BOTH);
      sb.append("|").append(NEWLINE);
      repeat(sb, "-", totalLength);
      formatRow(sb, _columns, width, Padding.BOTH);
      sb.append(NEWLINE);
      repeat(sb, "-", totalLength);
      for(int j = 0; j < _rows.size(); j++)
      {
        String[] row = _rows.get(j);
        // A null padding makes formatRow use the per-column PADDING; the header row passes BOTH
        // instead.
        formatRow(sb, row, width, null);
      }
      sb.append(NEWLINE);
      repeat(sb, "=", totalLength);
      return sb.toString();
    }
    
    private void formatRow(StringBuilder sb, String[] values, int[] widths, Padding padding)
    {
      sb.append(NEWLINE).append("|");
      int count = 0;
      for(String val : values)
      {
        if(count > 0)
        {
          sb.append("|");
        }
        pad(sb, val, widths[count], padding == null ? _padding[count] : padding);
        count++;
      }
      sb.append("|");
    }
    
    public void repeat(StringBuilder sb, String str, int times)
    {
      for(int i = 0; i < times; i++)
      {
        sb.append(str);
      }
    }
    
    private void pad(StringBuilder sb, String s, int space, Padding padding)
    {
      if(s.length() < space)
      {
        int right = 0;
        int left = 0;
        if(Padding.BOTH.equals(padding))
        {
          // Any odd extra space goes on the right. Example: space 7 and length 4 give left 1,
          // right 2.
          left = (space - s.length())/2;
          right = space - s.length() - left;
        }
        else if(Padding.LEFT.equals(padding))
        {
          right = 1;
          left = space - s.length() - right;
        }
        else
        {
          left = 1;
          right = space - s.length() - left;
        }
        repeat(sb, " ", left);
        sb.append(s);
        repeat(sb, " ", right);
      }
      else
      {
        // Text is never truncated.
        sb.append(s);
      }
    }
  }
  
  //logs and summarizes calls and call times for a specific task
  private class LoggedEntity
  {
    private final AtomicInteger _logCount = new AtomicInteger(0);
    private final AtomicLong _totalDuration = new AtomicLong(0L);
    private final TopNMaxAndMin _topNMaxAndMin;
    
    public LoggedEntity(int topNMin, int topNMax)
    {
      // When both counts are 0 or less, only the count and average are kept, and the slowest and
      // fastest cells stay empty.
      if(topNMin > 0 || topNMax > 0)
      {
        _topNMaxAndMin = new TopNMaxAndMin(topNMin, topNMax);
      }
      else
      {
        _topNMaxAndMin = null;
      }
    }
    
    public void log(long duration, Object payload)
    {
      _logCount.incrementAndGet();
      _totalDuration.addAndGet(duration);      
      if(_topNMaxAndMin != null)
      {
        _topNMaxAndMin.process(duration, payload);
      }
    }

    public long getAverage()
    {
      // Integer division truncates, e.g. 10ms over 4 calls gives 2ms. With no calls the average is
      // 0.
      return _logCount.intValue() > 0 ? _totalDuration.longValue()/_logCount.intValue() : 0;
    }
    
    public void appendLog(String name, TableFormatter tf)
    {
      StringBuilder slowest = new StringBuilder();
      StringBuilder fastest = new StringBuilder();
      if(_topNMaxAndMin != null)
      {
        TimeAndPayload[] maxes = _topNMaxAndMin.getMaxes();
        if(maxes != null && maxes.length > 0){
          int count = 0;
          // Walks from the global max down, so the slowest time comes first, e.g. "120ms,payload;
          // 95ms". The mins loop likewise puts the fastest first.
          for(int i = maxes.length - 1; i >= 0; i--)
          {
            if(count++ > 0) {slowest.append("; ");}
            // Write the time
            slowest.append(maxes[i].getTime()).append("ms");
            // Write the payload if there is one
            if(maxes[i].getHasPayload())
            {
              slowest.append(",").append(maxes[i].getPayload());
            }
          }
        }
        TimeAndPayload[] mins = _topNMaxAndMin.getMins();
        if(mins != null && mins.length > 0){
          int count = 0;
          for(int i = mins.length - 1; i >= 0; i--)
          {
            if(count++ > 0) {fastest.append("; ");}
            // Write the time
            fastest.append(mins[i].getTime()).append("ms");
            // Write the payload if there is one
            if(mins[i].getHasPayload())
            {
              fastest.append(",").append(mins[i].getPayload());
            }
          }
        }
      }

      // String.valueOf on the AtomicInteger prints its current value.
      tf.addRow(name, String.valueOf(_logCount), String.valueOf(getAverage()) + "ms", slowest.toString(), fastest.toString());
    }       
  }

  //tuple class for Duration and Optional associating data
  private static class TimeAndPayload
  {
    /**
     * Immutable, which lets a single sentinel instance fill every slot of an array.
     */
    private final long _time;
    private final Object _payload;

    public TimeAndPayload(long time, Object payload)
    {
      _time = time;
      _payload = payload;
    }

    public long getTime()
    {
      return _time;
    }

    public Object getPayload()
    {
      return _payload;
    }

    public boolean getHasPayload()
    {
      return _payload != null;
    }
  }

  //keeps track of the top N max and top N min call-times of a given task
  private static class TopNMaxAndMin
  {
    // _mins[0] is top min, but _mins[_mins.length - 1] is global min
    private final TimeAndPayload[] _mins;
    // _maxes[0] is top max, but _maxes[_maxes.length - 1] is global max
    private final TimeAndPayload[] _maxes;
    /**
     * Until the arrays fill, only the last min(_totalProcessed, length) slots hold real times.
     */
    private int _totalProcessed;

    public TopNMaxAndMin(int topNMin, int topNMax)
    {
      _mins = new TimeAndPayload[topNMin];
      _maxes = new TimeAndPayload[topNMax];
      // Sentinels that any real time beats, except a time equal to the extreme value itself.
      Arrays.fill(_mins, new TimeAndPayload(Long.MAX_VALUE, null));
      Arrays.fill(_maxes, new TimeAndPayload(Long.MIN_VALUE, null));
      _totalProcessed = 0;
    }
    
    public synchronized TimeAndPayload[] getMaxes()
    {
      // Real times gather at the high indices and sentinels stay at the low ones, so only the top
      // size slots are copied.
      int size = Math.min(_totalProcessed, _maxes.length);
      List<TimeAndPayload> result = new ArrayList<TimeAndPayload>(size);
      for(int i = _maxes.length - size; i < _maxes.length; i++)
      {
        // Copies are returned, so callers hold no references into the arrays.
        result.add(new TimeAndPayload(_maxes[i].getTime(), _maxes[i].getPayload()));
      }
      return result.toArray(new TimeAndPayload[0]);
    }
    
    public synchronized  TimeAndPayload[] getMins()
    {
      int size = Math.min(_totalProcessed, _mins.length);
      List<TimeAndPayload> result = new ArrayList<TimeAndPayload>(size);
      for(int i = _mins.length - size; i < _mins.length; i++)
      {
        result.add(new TimeAndPayload(_mins[i].getTime(), _mins[i].getPayload()));
      }
      return result.toArray(new TimeAndPayload[0]);
    }
    
    /**
     * Scans from the global end to the first slot the new time beats, shifts the lower slots down
     * and drops slot 0. Example: maxes [5,8,12] with 9 become [8,9,12]. A time equal to one
     * already kept is placed below it, and once the array is full it is dropped if it only ties
     * the smallest kept.
     */
    public synchronized void process(long time, Object payload)
    {
      TimeAndPayload value = new TimeAndPayload(time, payload);
      _totalProcessed++;
      // TOP N MAX
      for(int i = _maxes.length - 1; i >= 0; i--)
      {
        if(value.getTime() > _maxes[i].getTime())
        {
          for(int j = 0; j < i; j++)
          {
            _maxes[j] = _maxes[j + 1];
          }
          _maxes[i] = value;
          break;
        }
      }
      // TOP N MIN
      for(int i = _mins.length - 1; i >= 0; i--)
      {
        // The mins array is sorted descending, so [9,4,2] with 3 becomes [4,3,2].
        if(value.getTime() < _mins[i].getTime())
        {
          for(int j = 0; j < i; j++)
          {
            _mins[j]  = _mins[j + 1];
          }
          _mins[i] = value;
          break;
        }
      }
    }
  }
}
