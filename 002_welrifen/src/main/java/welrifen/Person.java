/*
 * Entity carrying a Type code; Main's sources set 1 or 2, which picks service time and served
 * counter.
 */
package welrifen;

import com.xj.anylogic.libraries.enterprise.Entity;

public class Person extends Entity
{
    int Type;

    public Person()
    {
    }
    public Person(int Type)
    {
        this.Type = Type;
    }

    @Override
    public String toString()
    {
        return new StringBuilder().append("Type = ").append(Type).append(" ").toString();
    }
}
