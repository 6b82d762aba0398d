/*
 * Builds the partner navigation data once, from RuntimeFilter's first-request setup. For each
 * partner number in WebgateContext it creates a Partner from the webgate's own servlet context. If
 * the partner has its own web application and that attempt fails, it retries from that
 * application's context. Partners that cannot be built are removed from the shared list. The rest
 * are saved into the servlet context as a map keyed by partner number.
 */
package com.fennobex.framework.web.filter;

import com.fennobex.framework.web.WebgateContext;
import com.fennobex.framework.web.model.Partner;
import com.fennobex.framework.web.util.WebUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartnerLoader
{
    private final static Logger logger = LoggerFactory.getLogger(PartnerLoader.class);

    private ServletContext      servletContext;

    public PartnerLoader(ServletContext servletContext)
    {
        this.servletContext = servletContext;
    }

    public void load()
    {
        WebgateContext webgateContext = WebgateContext.getInstance();
        List partners = webgateContext.getPartners();
        Map partnerMap = new HashMap();
        for (int i = 0; i < partners.size(); i++)
        {
            String partnerNo = (String) partners.get(i);
            // getContext returns null when nothing is deployed at /partnerNo or cross-context
            // access is refused, so null leaves only the webgate copy to try.
            ServletContext psc = servletContext.getContext("/" + partnerNo);
            if (psc == null)
            {
                // 在Webgate中创建用户项目
                Partner partner = WebUtils.createPartner(partnerNo, servletContext, true);
                if (partner == null)
                {
                    logger.debug("创建context = " + partnerNo + "的导航文件失败");
                    partners.remove(partnerNo);
                    // Stepping back keeps the partner that removal shifted into slot i from being
                    // skipped; e.g. in [a, b, c] a failure at b leaves [a, c] and the loop goes on
                    // with c.
                    i--;
                    webgateContext.setPartners(partners);
                }
                else
                {
                    logger.debug("在webgate多导航文件模式下创建 context = " + partnerNo + "的导航文件成功");
                    partnerMap.put(partnerNo, partner);
                }
            }
            else
            {
                // 有部分用户项目
                Partner partner = WebUtils.createPartner(partnerNo, servletContext, true); // 首先在Webgate中创建用户项目
                if (partner == null)
                {
                    // Fallback builds from the partner application's own context, passing false
                    // where the webgate attempts pass true.
                    partner = WebUtils.createPartner(partnerNo, psc, false); // 直接创建用户项目

                    if (partner == null)
                    {
                        logger.debug("创建context = " + partnerNo + "的导航文件失败");
                        partners.remove(partnerNo);
                        i--;
                        webgateContext.setPartners(partners);
                    }
                    else
                    {
                        logger.debug("创建context = " + partnerNo + "的导航文件成功");
                        partnerMap.put(partnerNo, partner);
                    }
                }
                else
                {
                    logger.debug("在webgate多导航文件模式下创建 context = " + partnerNo + " 的导航文件成功");
                    partnerMap.put(partnerNo, partner);
                }
            }
        }
        WebUtils.savePartnerMap(servletContext, partnerMap);
    }
}
