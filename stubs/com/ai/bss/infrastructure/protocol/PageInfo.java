// Stand-in for the platform's infrastructure module: the paging of a request.
package com.ai.bss.infrastructure.protocol;

import lombok.Data;

@Data
public class PageInfo {

    private int pageNumber;
    private int pageSize;
    private long totalNumber;
}
