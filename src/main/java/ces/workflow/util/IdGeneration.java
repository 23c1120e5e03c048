package ces.workflow.util;

/**
 * 根据当前时间产生唯一的id，这种方式不考虑性能，目的在于数据库的移植。
 */
public class IdGeneration { 
    /**
     * 是否支持加入随机数
     */
    private static boolean useRandom = false; 
    private static int randomNoLen = 0;
    /**
     * 支持加入随机数
     * @param useRandomNo
     * @param len 随机数的位数
     */
    public static void useRandomNo(boolean useRandomNo,int len){
        useRandom = useRandomNo;
        randomNoLen = len;
    }
    private static long LAST_KEY = 0;
    private static IdGeneration keygen = new IdGeneration();

    private IdGeneration(){
    	
    }
    private IdGeneration( String keyName ) {
    }
    
    public static IdGeneration getInstance(){
        return keygen;
    }
    
    /**
     * 按照不同的id名字得到相对应id实例
     * @param keyName
     * @return
     */
    public static synchronized IdGeneration getInstance( String keyName ) {
        // Every key name returns the same shared instance, so all ids come from one counter.
        return keygen;
    }   
    
    public long getNextKey() {
        
        long nowTime = System.currentTimeMillis();
        
        // An id is milliseconds times 100 plus a counter, the next after the last id when that is
        // larger, so ids never repeat or go back. For example, time 1000 after id 100006 gives 100007.
        nowTime = Math.max(nowTime * 100, LAST_KEY + 1);
        LAST_KEY = nowTime;
        if(useRandom){
           // With random digits on, len digits are appended. For example, len 2 turns 100007 into
           // 10000700 plus a value from 0 to 99.
           long factor = (long)Math.pow(10,randomNoLen);
           nowTime =  nowTime * factor + (int)(Math.random() * factor);
         }   
        return nowTime;
    }
    
    /**
     * 取得生成器ID
     * @param clazz
     * @return
     */
    public static long generateId( Class clazz )  {
        return IdGeneration.getInstance(  IdGeneration.getJDBCName( clazz.getName() ) ).getNextKey();
    }
    private static String getJDBCName(String className){
    	return null;
    }
    
}
