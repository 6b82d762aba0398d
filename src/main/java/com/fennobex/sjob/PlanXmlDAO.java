/*
 * Maps a job-define XML element to Plan objects and back. getPlan turns each job child into a Plan
 * through getPlanItem, which reads the job's id, name, action and parameters. It then reads the
 * plan type and, through setPlanTime, the validated interval settings. setPlanItem finds the job
 * element with the same id and rewrites its attributes and interval element in place on the held
 * tree. This class only edits that in-memory tree.
 */
package com.fennobex.sjob;

import com.fennobex.util.TextFormat;
import com.fennobex.util.XMLUtil;
import com.fennobex.util.reflect.MethodUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

public class PlanXmlDAO implements Serializable{
	
	/**
	 * Every read and write goes through this element; the constructors decide which one it is.
	 */
	private Element root=null;
	
	public static String JOB_DEFINE_ELEMENT="job-define";

	public static String JOB="job";
	public static String JOB_ID="id";
	public static String JOB_NAME="name";
	public static String JOB_ACTION="action";
	public static String PLAN="plan";
	public static String PLAN_TYPE="type";
	public static String PLAN_INTERVAL="interval";
	public static String INTERVAL_START="start";
	public static String INTERVAL_END="end";
	public static String INTERVAL_DAYS="days";
	public static String INTERVAL_DATE="date";
	
	public PlanXmlDAO(String fileName)throws Exception{
		root=XMLUtil.loadRootElement(fileName);
		// The file's root is used when it is itself job-define; otherwise its first job-define
		// child is used.
		if(! root.getName().equals(JOB_DEFINE_ELEMENT)){
			root=root.getChild(JOB_DEFINE_ELEMENT);
		}
	}

	public PlanXmlDAO(Element root)throws Exception{
		this.root=root;
	}

	/**
	 * Plans come back in document order; a job with no plan child or an invalid interval stops the
	 * whole load with an exception.
	 */
	public Plan[] getPlan()throws Exception{
		Vector v=new Vector();
		Iterator it=root.getChildren(JOB).iterator();
		while(it.hasNext()){
			Element node=(Element)it.next();
			Plan item=getPlanItem(node);
			v.add(item);
		}
		Plan[] ret=new Plan[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/**
	 * Jobs are matched by id, so every job element here must carry an id attribute. When no id
	 * matches, nothing changes.
	 */
	public void setPlanItem(Plan plan){
        Element planNode=null;
        Iterator it=root.getChildren(JOB).iterator();
        while(it.hasNext()){
            Element node=(Element)it.next();
            if(node.getAttributeValue(JOB_ID).equals(plan.getJob().getId())){
                planNode=node;
                break;
            }
        }
        if(planNode != null){
            setPlanNode(planNode,plan);
        }
        
	}
    /**
     * An existing attribute is updated directly. A missing one is added through whichever of
     * addAttribute or setAttribute(String,String) this Element class offers. If it offers neither,
     * the value is silently dropped; any reflection failure is rethrown as a RuntimeException.
     */
    private void setAttributeValue(Element node,String attr,String value){
        Attribute attribute=node.getAttribute(attr);
        if(attribute==null){
            try {
                Method m=MethodUtils.getAccessibleMethod(Element.class,"addAttribute",new Class[]{String.class,String.class});
                if(m!=null){
                    m.invoke(node,attr,value);
                    return;
                }
                
                m=MethodUtils.getAccessibleMethod(Element.class,"setAttribute",new Class[]{String.class,String.class});
                if(m==null){
                    return;
                }
                m.invoke(node,attr,value);
                
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }else{
            attribute.setValue(value);
        }
        
    }
	/**
	 * Writes back name, action, type, start, end, the interval count and, for MULTIDAY_TIMES, the
	 * days and first-run date. Parameters are not written.
	 */
	private void setPlanNode(Element node,Plan plan) {
	    
        setAttributeValue(node,JOB_NAME,plan.getJob().getName());
        setAttributeValue(node,JOB_ACTION,plan.getJob().getAction());
        // A job element without a plan child gets a new one, so the type can always be written.
        Element planNode=node.getChild(PLAN);
        if(planNode==null){
            planNode=new Element(PLAN);
            node.addContent(planNode);
        }
        
        setAttributeValue(planNode,PLAN_TYPE,getTypeText(plan.getType()));
        // 删除 interval 结点
        planNode.removeChild(PLAN_INTERVAL);
        
        // ONCE plans keep no interval element, matching setPlanTime, which never reads one for
        // them.
        if(plan.getType()!=Plan.ONCE){
            Element timeNode=new Element(PLAN_INTERVAL);
            planNode.addContent(timeNode);
            setAttributeValue(timeNode,INTERVAL_START,plan.getStartTime());
            setAttributeValue(timeNode,INTERVAL_END,plan.getEndTime());
            // The interval count is written as element text for every non-ONCE type, though
            // setPlanTime reads it back only for BY_TIMES and MULTIDAY_TIMES.
            timeNode.addContent(plan.getInterval()+"");
            if(plan.getType()==Plan.MULTIDAY_TIMES){
                // Subtracts the one added when reading, so a stored intervalDays of 3 is written
                // back as days="2" and survives a reload unchanged.
                setAttributeValue(timeNode,INTERVAL_DAYS,(plan.getIntervalDays()-1)+"");
                setAttributeValue(timeNode,INTERVAL_DATE,TextFormat.formatDate(plan.getFirstRunTime(),"yyyyMMddHHmmss"));
            }
        }
    }

    /**
     * A parameter's value attribute wins over its trimmed text. Each job needs a plan child with a
     * type attribute, or the reads below throw.
     */
    public Plan getPlanItem(Element node)throws Exception{
		Plan plan=new Plan();
		
		Job job=new Job();
		job.setId(node.getAttributeValue(JOB_ID));
		job.setName(node.getAttributeValue(JOB_NAME));
		job.setAction(node.getAttributeValue(JOB_ACTION));
		
		List paramList=node.getChildren("parameter");
		if(paramList != null){
			Iterator it=paramList.iterator();
			while(it.hasNext()){
				Element param=(Element)it.next();

				String pname=param.getAttributeValue("name");

				Attribute attr=param.getAttribute("value");
				String pvalue=(attr == null)?param.getTextTrim():attr.getValue();
				job.setProperty(pname,pvalue);
			}
		}

		plan.setJob(job);
		Element planNode=node.getChild(PLAN);
		String type=planNode.getAttributeValue(PLAN_TYPE);
		// The type is matched after trimming and upper-casing, so "by_times " gives BY_TIMES;
		// unrecognised text gives ONCE.
		plan.setType(getType(type));
		
		setPlanTime(plan,planNode);
		
		return plan;
	}
	
	/**
	 * ONCE returns at once, leaving the default window and a null firstRunTime. Every other type
	 * needs an interval element with valid start and end attributes. EACHDAY_ONCE needs nothing
	 * beyond that.
	 */
	private void setPlanTime(Plan plan,Element planNode)throws Exception{
		if(plan.getType()==Plan.ONCE){
			return;
		}
		Element interval=planNode.getChild(PLAN_INTERVAL);
		String msg="作业计划配置有误(#"+plan.getJob().getId()+"-"+plan.getJob().getName()+")";
		if(interval==null){
			throw new Exception(msg+"-缺少<interval>标记。只有类型为ONCE的作业可以不定义本标记，其它作业均需指定。");
		}
		plan.setStartTime(validateTime(interval.getAttributeValue(INTERVAL_START)));
		plan.setEndTime(validateTime(interval.getAttributeValue(INTERVAL_END)));
		
		
		if(plan.getType()==Plan.BY_TIMES){
			// The text must be an integer, or parseInt throws NumberFormatException rather than
			// the message-bearing Exception.
			String interVal=interval.getTextTrim();
			if((interVal==null)||(interVal.length()<1)){
				throw new Exception(msg+"-类型为BY_TIMES的作业必须指定执行间隔。");
			}
            plan.setInterval(Integer.parseInt(interVal));            
		}
		
        if(plan.getType()==Plan.MULTIDAY_TIMES){
            String interDays=interval.getAttributeValue(INTERVAL_DAYS);
            if((interDays==null)||(interDays.length()<1)){
                throw new Exception(msg+"-类型为MULTIDAY_TIMES的作业必须指定执行间隔天数。");
            }
            // Days must be at least one. Zero would make the Scheduler's modulus divide by zero.
            int intervalDays=Integer.parseInt(interDays);
            if(intervalDays<1){
                throw new Exception(msg+"-类型为MULTIDAY_TIMES的作业指定执行间隔天数必须为大于0的整数。");
            }
            // The one is added so that days means the gap between run days: days=1 gives
            // intervalDays=2, running every other day.
            plan.setIntervalDays(intervalDays+1);
            String interVal=interval.getTextTrim();
            // With no text, the interval keeps its default of 60 seconds.
            if(interVal.length()>0){
                plan.setInterval(Integer.parseInt(interVal));
            }

        }
		
		// With no date attribute, the period is counted from load time; otherwise the date must be
		// exact yyyyMMddHHmmss.
		String startDate=interval.getAttributeValue(INTERVAL_DATE);
		if(startDate==null){
			plan.setFirstRunTime(new Date());
		}else{
			String message=msg+"-作业中"+INTERVAL_DATE+"属性指定的日期格式错误"+startDate+"，应该为'yyyyMMddHHmmss'（例如'20120101183000'，'20121230083030'等）。";
			Date start=getValidateDateTime(startDate,message);
			plan.setFirstRunTime(start);            
		}
		
	}
	/**
	 * Input is trimmed, then must be four digits HHMM. For example, "0730" passes, "2400" fails
	 * the hour check and "7:30" fails parseInt.
	 */
	private String validateTime(String time)throws Exception{
	    if(time == null){
	        throw new Exception("必须指定开始/截止时间。");
	    }
		String msg="错误的时间格式'"+time+"'，";
		time=time.trim();
		if(time.length() !=4){
			throw new Exception(msg+"应该为'HHMM'（例如'1030'，'0700'等）。");
		}
		String hh=time.substring(0,2);
		String mm=time.substring(2,4);
		
		int h=Integer.parseInt(hh);
		int m=Integer.parseInt(mm);
		if((h<0)||(h>23)){
			throw new Exception(msg+"只能在00点到23点之间。"+hh);
		}
		if((m<0)||(m>59)){
			throw new Exception(msg+"只能在00分到59分之间。"+mm);
		}
		return time;
	}
	
    /**
     * Reverse of getType; an unknown code gives an empty string.
     */
    private String getTypeText(int type){
        String text="";
        if(type==Plan.ONCE){
            text="ONCE";
        }else if(type==Plan.EACHDAY_ONCE){
            text="EACHDAY_ONCE";
        }else if(type==Plan.BY_TIMES){
            text="BY_TIMES";
        }else if(type==Plan.MULTIDAY_TIMES){
            text="MULTIDAY_TIMES";
            
        }
        return text;
    }
	private int getType(String text){
		String type=text.trim().toUpperCase();
		if(type.equals("ONCE")){
			return Plan.ONCE;
		}
		if(type.equals("EACHDAY_ONCE")){
			return Plan.EACHDAY_ONCE;
		}
		if(type.equals("BY_TIMES")){
			return Plan.BY_TIMES;
		}
        if(type.equals("MULTIDAY_TIMES")){
            return Plan.MULTIDAY_TIMES;
        }
		return Plan.ONCE;
	}    
    /**
     * Requires exactly 14 characters and then a format round trip. For example, "20120230000000"
     * is rejected because formatting the parsed date cannot give the same text back, whether the
     * parser refuses it or rolls it over.
     */
    private Date getValidateDateTime(String dateTime,String message) throws Exception {
        if(dateTime==null){
            throw new Exception(message);
        }
        Date date=null;
        String pattern="yyyyMMddHHmmss";
        if(pattern.length()!=dateTime.length()){
            throw new Exception(message);
        }
        try{
            date=TextFormat.parseDate(dateTime,pattern);
        }catch(Exception e){
            throw new Exception(message);
        }
        if(date==null){
            throw new Exception(message);
        }
        String newDateTime=TextFormat.formatDate(date,pattern);
        if(! dateTime.equals(newDateTime)){
            throw new Exception(message);            
        }
        return date;
    }
    
}
